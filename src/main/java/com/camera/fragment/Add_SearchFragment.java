/*
 * Searches for cameras and lists them so the user can add them. A presenter does the searching and
 * reports each hit through onSearchCallback. A handler drives the timing: it repeats the search
 * every 4 seconds, starts the frame animation and stops the refresh spinners. Until the first hit,
 * a searching view with an animation is shown; after that it is replaced by a refreshable list.
 * The "fragment_param" argument picks the mode, and adding goes through the presenter and then
 * signals other pages via back and eventManager.
 */
package com.camera.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renretia.camManager.BCamera;
import com.renretia.util.LogUtil;
import com.camera.adapter.CameraSearchListAdapter;
import com.camera.bean.SearchBean;
import com.camera.component.HeaderBar;
import com.camera.presenter.CameraAddPresenter;
import com.camera.utils.ImageAnim;
import com.camera.view.ICameraAddView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

public class Add_SearchFragment extends MvpBaseFragment<ICameraAddView, CameraAddPresenter> implements ICameraAddView, SwipeRefreshLayout.OnRefreshListener, HeaderBar.OnHeaderBarClickListener, CameraSearchListAdapter.AddClickListener {

    /**
     * seach_view is shown while nothing has been found, and search_refresh_view holds the list
     * once a camera appears; both use onRefresh.
     */
    private SwipeRefreshLayout seach_view;
    private SwipeRefreshLayout search_refresh_view;
    private RecyclerView search_list_view;
    private CameraSearchListAdapter searchListAdapter;
    private List<SearchBean> cameraList = new ArrayList<>();
    private ImageAnim searchAnim;
    private ImageView search_iv;

    private String param = "";
    @Override
    protected CameraAddPresenter createPresenter() {
        return new CameraAddPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; a missing "fragment_param" value
        // gives null, which is handled as the default mode.
        param = getArguments().getString("fragment_param");
        LogUtil.printLog("Add_SearchFragment param::" + param);
        // The presenter is prepared here, before the first searchCamera call that onCreateView
        // schedules.
        mPresenter.initSerachCamera();
        // Cleared on entry so that only an add made on this page counts; onAdd sets it again.
        isAdd = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_search_screen, container, false);
        initView(view);
        // The first search runs 500 ms after the view exists, and message 0 then re-posts itself.
        handler.sendEmptyMessageDelayed(0,500);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAnimation();
        cameraList.clear();
        cameraList = null;
        // Ends the self-repeating message 0 chain, because handleMessage returns early once this
        // is set.
        isExit = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean isExit = false;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (isExit) {
                return;
            }
            if (msg.what == 0) {
                mPresenter.searchCamera();
                // Example: starting at 500 ms, searches run at about 0.5 s, 4.5 s, 8.5 s and so on
                // until onDestroy.
                handler.sendEmptyMessageDelayed(0,4000);
            } else if (msg.what == 1) {
                startAnimation();
            } else if (msg.what == 2) {
                // Message 2 arrives 2 s after a pull refresh and hides both spinners, whatever the
                // search found.
                search_refresh_view.setRefreshing(false);
                seach_view.setRefreshing(false);
            }
        }
    };

    private int[] imgResID = new int[] {
            R.mipmap.search_anim1,
            R.mipmap.search_anim2,
            R.mipmap.search_anim3,
            R.mipmap.search_anim4,
            R.mipmap.search_anim5,
            R.mipmap.search_anim6
    };

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);

        // An empty or null param gives the plain search title; "wifi_config" gives the
        // configuration title; any other value falls back to the plain title.
        if (TextUtils.isEmpty(param)) {
            header_bar.setTitleText(getTextString(R.string.main_add_search));
        } else if (param.equals("wifi_config")) {
            header_bar.setTitleText(getTextString(R.string.main_config_search));
        } else {
            header_bar.setTitleText(getTextString(R.string.main_add_search));
        }
        header_bar.setClickListener(this);
        seach_view = (SwipeRefreshLayout) view.findViewById(R.id.seach_view);
        seach_view.setOnRefreshListener(this);
        seach_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        search_iv = (ImageView)view.findViewById(R.id.search_iv);

        search_refresh_view = (SwipeRefreshLayout) view.findViewById(R.id.search_refresh_view);
        search_refresh_view.setOnRefreshListener(this);
        search_refresh_view.setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light));
        search_list_view = (RecyclerView)view.findViewById(R.id.search_list_view);
        searchListAdapter = new CameraSearchListAdapter(context,cameraList,this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        search_list_view.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        search_list_view.setAdapter(searchListAdapter);

        // Message 1 starts the frame animation 40 ms later.
        handler.sendEmptyMessageDelayed(1,40);
    }

    private void startAnimation() {
        searchAnim = new ImageAnim();
        searchAnim.startAnim(search_iv,imgResID,200);
    }

    private void stopAnimation() {
        if (searchAnim != null) {
            searchAnim.stopAnim();
        }
    }

    @Override
    public void onSearchCallback(SearchBean searchBean) {
        LogUtil.printLog("---------onSearchCallback-------");
        // Cameras are matched by DevID; a hit already in the list returns at once with no change.
        // A new hit is added, the searching view and animation are stopped, and the list is shown.
        if (TextUtils.isEmpty(param)) {
            boolean isexist = false;
            for (SearchBean s : cameraList) {
                if (s.getCamera().getCameraBean().getDevID().equals(searchBean
                        .getCamera().getCameraBean().getDevID())) {
                    isexist = true;
                    return;
                }
            }
            if (!isexist) {
                cameraList.add(searchBean);
                searchListAdapter.notifyDataSetChanged();
                seach_view.setVisibility(View.GONE);
                stopAnimation();
                search_refresh_view.setVisibility(View.VISIBLE);
            }
        } else if (param.equals("wifi_config")) {
            // In "wifi_config" mode only cameras reporting 1 here are listed. A param that is
            // neither empty nor "wifi_config" lists nothing.
            if (searchBean.getCamera().getCameraBean().getSmartConnect() == 1) {
                boolean isexist1 = false;
                for (SearchBean s : cameraList) {
                    if (s.getCamera().getCameraBean().getDevID().equals(searchBean
                            .getCamera().getCameraBean().getDevID())) {
                        isexist1 = true;
                        return;
                    }
                }
                if (!isexist1) {
                    cameraList.add(searchBean);
                    searchListAdapter.notifyDataSetChanged();
                    seach_view.setVisibility(View.GONE);
                    stopAnimation();
                    search_refresh_view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        mPresenter.searchCamera();
        handler.sendEmptyMessageDelayed(2,2000);
    }

    @Override
    public void back() {
        ((Activity)context).finish();
        // The activity is finished first, then addEvent fires, which AddFragment's listener turns
        // into a delayed message when isAdd is set.
        if (eventManager != null) {
            eventManager.addEvent();
        }
    }

    @Override
    public void onAdd(BCamera camera) {
        isAdd = true;
        mPresenter.addCamera(camera);
        // When only one camera was found, adding it leaves the page at once; with more, the user
        // stays to add others.
        if (cameraList.size() == 1) {
            back();
        }
    }
}
