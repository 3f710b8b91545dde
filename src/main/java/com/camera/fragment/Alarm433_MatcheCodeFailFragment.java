/*
 * Shows the 433 pairing failure screen with a header and a done button. The fragment_param string
 * it receives is passed unchanged to a new pairing screen when done is tapped, and this activity
 * then finishes.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.component.HeaderBar;
import com.wiseecamera.R;

public class Alarm433_MatcheCodeFailFragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener {

    private String param,camID;
    private Button done_btn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        param = arguments.getString("fragment_param");
        LogUtil.printLog("Alarm433_MatcheCodeFragment param::" + param);
        // An empty param finishes the host activity as soon as the fragment is created.
        if (TextUtils.isEmpty(param)) {
            back();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm433_matche_code_fail_screen, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.alarm433_match_code));
        header_bar.setClickListener(this);
        done_btn = (Button) view.findViewById(R.id.done_btn);
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the pairing screen again with the same param, then finishes this activity
                // so it does not stay behind the new screen.
                openActicity(param, CommonActivity.class, "com.camera.fragment.Alarm433_MatcheCodeFragment");
                back();
            }
        });
    }

    /**
     * Both the header bar and the done button end here, with the context cast to Activity and
     * finished.
     */
    @Override
    public void back() {
        ((Activity) context).finish();
    }
}
