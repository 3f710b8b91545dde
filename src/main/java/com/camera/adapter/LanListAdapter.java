/*
 * Backs a ListView of LanBean rows and recycles row views through a holder kept in the view's tag.
 * Selection lives in the beans, so a caller changes isSelected on the list and then notifies the
 * adapter for the check marks to change.
 */
package com.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.bean.LanBean;
import com.wiseecamera.R;

import java.util.List;

/**
 * Language list: one row per LanBean with its name and a check mark on the selected one.
 */
public class LanListAdapter extends BaseAdapter {
    private List<LanBean> mDatas;
    private LayoutInflater inflater;

    public LanListAdapter(Context context, List<LanBean> datas) {
        mDatas = datas;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list offers no recycled view; the holder stored as the
        // tag lets later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.language_select_item, parent, false);
            holder = new ViewHolder();
            holder.lan_name_tv = (TextView) convertView.findViewById(R.id.lan_name_tv);
            holder.lan_select_iv = (ImageView) convertView.findViewById(R.id.lan_select_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LanBean lanBean = mDatas.get(position);
        holder.lan_name_tv.setText(lanBean.getName());
        // Both states set the image explicitly, so a recycled row never keeps the previous row's
        // check mark.
        holder.lan_select_iv.setImageResource(lanBean.isSelected() ? R.mipmap.checkbox_on : R.mipmap.checkbox_off);
        return convertView;
    }

    private static class ViewHolder {
        TextView lan_name_tv;
        ImageView lan_select_iv;
    }
}
