/*
 * Shows the version screen with a header whose back action calls backFinish. A hidden counter on
 * the test view opens PushTestActivity after enough taps.
 */
package com.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.camera.activity.PushTestActivity;
import com.camera.component.HeaderBar;
import com.wiseecamera.R;

public class About_VersionFragment extends BaseFragment {

    /**
     * Taps counted on the test view; reset to 0 each time the test screen opens.
     */
    private int count = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.about_version_screen, container, false);
        initView(fragment);
        return fragment;
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_about_version));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                backFinish();
            }
        });

        // hidden entry: tapping the test view opens the push test screen after five taps
        view.findViewById(R.id.test_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // count goes from 0 to 5 over the first five taps, so the sixth tap opens the
                // screen and resets the count; later rounds again need six taps.
                if (count == 5) {
                    Intent intent = new Intent(context, PushTestActivity.class);
                    startActivity(intent);
                    count = 0;
                } else {
                    count++;
                }
            }
        });

    }
}
