/*
 * Generic host screen that creates the fragment class named in the intent's path extra, hands it
 * the string param extra as an argument, and adds it to the frame. If the class cannot be loaded,
 * is not a BaseFragment or cannot be created, the activity closes. The back key also notifies the
 * inherited event manager.
 */
package com.camera.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.camera.fragment.BaseFragment;
import com.wiseecamera.R;

public class CommonActivity extends BaseActivity {

    public static final String FRAGMENT_PATH = "fragment_path";
    public static final String FRAGMENT_PARAM = "fragment_param";

    private String path;
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_screen);

        path = getIntent().getStringExtra(FRAGMENT_PATH);
        data = getIntent().getStringExtra(FRAGMENT_PARAM);
        Class<? extends BaseFragment> fragmentClass;
        BaseFragment fragment;
        try {
            // Loads the class without initializing it. asSubclass throws if the class is not a
            // BaseFragment, and the catch then finishes the activity.
            fragmentClass = Class.forName(path, false, getClassLoader()).asSubclass(BaseFragment.class);
            fragment = fragmentClass.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString(FRAGMENT_PARAM, data);
            fragment.setArguments(bundle);
            // commitAllowingStateLoss avoids the exception a plain commit throws once the state
            // has been saved.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.comment_frame, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no path, back is consumed and does nothing. The named fragment path also
            // triggers addEvent before the usual backEvent.
            if (TextUtils.isEmpty(path)) {
                return true;
            } else {
                if (eventManager != null && path.equals("com.camera.fragment.Add_SearchFragment")) {
                    eventManager.addEvent();
                }
            }
            if (eventManager != null) {
                eventManager.backEvent();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
