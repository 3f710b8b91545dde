/*
 * Shows the locally stored videos of one camera in a vertical list and lets the user play one or
 * delete a selection of them. onCreate reads the camera id and hands it to the presenter.
 * onCreateView builds the list and asks the presenter for the videos, which come back through
 * loadDataComplete with type 2. A long press enters delete mode. Selection changes go through
 * onCheckedChanged, and a delete request goes through a confirm dialog to onDialogOK, which
 * deletes off the UI thread and then resets the screen.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.util.LogUtil;
import com.camera.activity.PlayLocalVideoActivity;
import com.camera.adapter.MsgLocalListAdapter;
import com.camera.component.MsgHeaderBar;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Msg_LocalFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter> implements
        MsgLocalListAdapter.OnLocalClickListener, MsgHeaderBar.OnHeaderBarClickListener, ICameraMsgView {

    private String camID;
    private BCamera camera;

    private MsgHeaderBar msg_header_bar;
    private RecyclerView local_list_view;
    private MsgLocalListAdapter msgListAdapter;
    /**
     * Handed to the adapter in initView and only ever changed in place (clear, addAll, retainAll),
     * never reassigned, so the fragment and the adapter work on the same list object.
     */
    private List<MessageBean> msgList = new ArrayList<>();
    private View no_data_view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera id comes from the fragment arguments under "fragment_param"; an empty or
        // missing value makes back() finish the host activity.
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Msg_LocalFragment--> camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        camera = CameraManager.getDeviceManager(context).getCamera(camID);
        // Android calls onCreate before onCreateView, so the presenter already has the camera id
        // when loadLocalVideoList is called there.
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_local_screen, container, false);
        initView(view);
        // Loads once per view creation; later reloads come only from onRefresh. The list arrives
        // in loadDataComplete, not as a return value.
        mPresenter.loadLocalVideoList();
        return view;
    }

    private void initView(View view) {
        msg_header_bar = (MsgHeaderBar) view.findViewById(R.id.header_bar);
        msg_header_bar.setTitleText(getTextString(R.string.msg_local_video_title));
        msg_header_bar.setClickListener(this);
        no_data_view = view.findViewById(R.id.no_data_view);
        local_list_view = (RecyclerView) view.findViewById(R.id.local_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        local_list_view.setLayoutManager(linearLayoutManager);
        // The adapter is given this fragment as its click listener, so item taps land in
        // onItemClick and onLongClick below.
        msgListAdapter = new MsgLocalListAdapter(context, msgList, this);
        local_list_view.setAdapter(msgListAdapter);
    }

    public void onRefresh() {
        mPresenter.loadLocalVideoList();
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        // Sets the same flag on every bean, so it serves both to select all and to clear all; the
        // delete flow and the back key call it with false.
        for (MessageBean localBean : msgList) {
            localBean.setSelected(checked);
        }
        msgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        // Only opens the confirm dialog, with no camera and type 0; nothing is deleted until
        // onDialogOK runs.
        showDialog(getTextString(R.string.common_delete_confom), null, 0);
    }

    @Override
    protected void onDialogOK(BCamera camera, int Type) {
        // The work walks a copy, so msgList changes only on the UI thread.
        final List<MessageBean> list = new ArrayList<>(msgList);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog1(getTextString(R.string.common_deleting_toast));
            }

            @Override
            protected Void doInBackground(Void... unused) {
                Iterator<MessageBean> it = list.iterator();
                while (it.hasNext()) {
                    MessageBean localBean = it.next();
                    if (localBean.isSelected()) {
                        // Each selected bean goes to the presenter on the background thread and is
                        // dropped from the copy, so the copy ends up holding only the survivors.
                        mPresenter.deleteMsg(localBean);
                        // Removal goes through the iterator; removing from list inside the loop
                        // would throw ConcurrentModificationException.
                        it.remove();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                hideProgressDialog();
                // Keeps only the beans still in the copy: msgList [A, B, C] with B selected leaves
                // the copy [A, C], so B goes. onCheckedChanged(false) at the end notifies the
                // adapter, so no separate notify is needed.
                msgList.retainAll(list);
                // Leaves delete mode in three places together: the base-class flag, the adapter
                // and the header bar.
                isDelete = false;
                msgListAdapter.setDelete(false);
                msg_header_bar.hideFunView();
                if(msgList.size() > 0) {
                    no_data_view.setVisibility(View.GONE);
                    local_list_view.setVisibility(View.VISIBLE);
                }else{
                    no_data_view.setVisibility(View.VISIBLE);
                    local_list_view.setVisibility(View.GONE);
                }
                onCheckedChanged(false);
            }
        }.execute();
    }

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, int type) {
        // Only type 2 is acted on; results of any other type are ignored by this screen.
        if(type == 2) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.printLog("Msg_PictureFragment +++++++ msgList size == " + ListData.size());
                    msgList.clear();
                    msgList.addAll(ListData);
                    msgListAdapter.notifyDataSetChanged();
                    if(msgList.size() > 0) {
                        no_data_view.setVisibility(View.GONE);
                        local_list_view.setVisibility(View.VISIBLE);
                    }else{
                        no_data_view.setVisibility(View.VISIBLE);
                        local_list_view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(MessageBean bean, int position) {
        Intent intent = new Intent(context, PlayLocalVideoActivity.class);
        // The player receives only the tapped bean's file path under "local_path"; position is not
        // used.
        intent.putExtra("local_path", bean.getLocalPath());
        context.startActivity(intent);
    }

    @Override
    public void downLoadComplete(int position) {

    }

    @Override
    public void downLoadPosUpdate(int pos, int position) {

    }

    public void onKeyDown(int key, KeyEvent event) {
        // The back key leaves delete mode on the adapter and header bar and clears every
        // selection; other keys do nothing.
        if (key == KeyEvent.KEYCODE_BACK) {
            msgListAdapter.setDelete(false);
            msg_header_bar.hideFunView();
            onCheckedChanged(false);
        }
    }

    @Override
    public void onRecordLoading(long total, long loaded) {

    }

    @Override
    public void onLongClick(MessageBean bean, int position) {
        // Enters delete mode whichever item was pressed; no item gets selected by the long press
        // itself.
        isDelete = true;
        msg_header_bar.showFunView();
    }

    @Override
    public void loadAlarmImgComplete(MessageBean ImgBean) {

    }

}
