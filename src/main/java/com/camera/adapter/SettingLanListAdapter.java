/*
 * Behaves exactly like LanListAdapter and passes the context and list straight to it.
 */
package com.camera.adapter;

import android.content.Context;

import com.camera.bean.LanBean;

import java.util.List;

/**
 * The camera's language list on its settings screen: the same rows as the app's language list.
 */
public class SettingLanListAdapter extends LanListAdapter {

    public SettingLanListAdapter(Context context, List<LanBean> datas) {
        super(context, datas);
    }
}
