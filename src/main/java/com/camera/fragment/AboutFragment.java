/*
 * Shows the main about screen: a header with no back button and several entry views. Four of the
 * entries are resized to half the screen width on every resume. A Handler can repeat the same
 * resize when it receives a message. Taps on settings, version or the version image open
 * CommonActivity with a fragment class name. The code casts context to Activity to read the
 * display, so the host must be an Activity.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.wiseecamera.R;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private View about_view;
    private View sys_set_view;
    private View version_view;
    private View help_view;
    private View shop_view;

    private static final String shop_url = "https://shop.example";

    /**
     * Runs on the thread that built the fragment and repeats the resize done in onResume;
     * returning true marks the message as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            //获取分辨率宽
            int w = dm.widthPixels / 2;
            LogUtil.printLog("w == " + w);

            changeViewSize(w);
            return true;
        }

    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.main_about_screen, container, false);
        initView(fragment);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        //获取分辨率宽
        int w = dm.widthPixels / 2;
        LogUtil.printLog("w == " + w);
        changeViewSize(w);
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_about_title));
        // Top-level screen, so no back button is shown.
        header_bar.hideBack();

        about_view = view.findViewById(R.id.about_view);
        sys_set_view = view.findViewById(R.id.sys_set_view);
        version_view = view.findViewById(R.id.version_view);
        help_view = view.findViewById(R.id.help_view);
        shop_view = view.findViewById(R.id.shop_view);

        about_view.setOnClickListener(this);
        sys_set_view.setOnClickListener(this);
        version_view.setOnClickListener(this);
        help_view.setOnClickListener(this);
        shop_view.setOnClickListener(this);

        // The version image shares the version entry's target in onClick.
        view.findViewById(R.id.img_version).setOnClickListener(this);
    }

    private void changeViewSize(int w) {
        // A single LayoutParams object is given to all four views, so each gets width w and
        // wrapping height; about_view keeps its layout size.
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams
                (w, LinearLayout.LayoutParams.WRAP_CONTENT);
        sys_set_view.setLayoutParams(l1);
        version_view.setLayoutParams(l1);
        help_view.setLayoutParams(l1);
        shop_view.setLayoutParams(l1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sys_set_view:
                // The target fragment is named by its full class-name string, so renaming that
                // class means changing this string too.
                openActicity(CommonActivity.class, "com.camera.fragment.About_AppSettingFragment");
                break;
            case R.id.version_view:
            case R.id.img_version:
                openActicity(CommonActivity.class, "com.camera.fragment.About_VersionFragment");
                break;
        }
    }
}
