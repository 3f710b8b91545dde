/*
 * Shows one camera's saved pictures in a vertical list and opens them in a viewer, with the same
 * select-and-delete flow as the local video screen. The list is requested from the presenter each
 * time the fragment resumes. loadDataComplete with type 1 refills msgList and rebuilds pathArr, a
 * JSON array of id and path pairs in list order. Because both are rebuilt from the same data, a
 * tapped position indexes the same picture in both. After a deletion, onDialogOK trims msgList and
 * asks for a fresh load.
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
import com.camera.activity.PictureViewforQJActivity;
import com.camera.activity.PreviewPictureActivity;
import com.camera.adapter.MsgPictureListAdapter;
import com.camera.component.MsgHeaderBar;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Msg_PictureFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter> implements
        MsgPictureListAdapter.OnPictureClickListener, MsgHeaderBar.OnHeaderBarClickListener, ICameraMsgView {

    private String camID;
    private BCamera camera;

    private MsgHeaderBar msg_header_bar;
    private View no_data_view;
    private RecyclerView picture_list_view;
    private MsgPictureListAdapter msgListAdapter;
    private List<MessageBean> msgList = new ArrayList<>();
    /**
     * One {"id", "path"} object per loaded picture, in the order of the loaded list; null until
     * the first type-1 result arrives, and passed whole to the preview screen as a string.
     */
    private JSONArray pathArr = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Msg_PictureFragment--> camID::" + camID);
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        // Looked up through the application context; onItemClick reads this camera's device type
        // to pick the viewer.
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_picture_screen, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView refreshes the list every time the fragment
        // resumes, for example after returning from a picture viewer.
        mPresenter.loadPictureList();
    }

    private void initView(View view) {
        msg_header_bar = (MsgHeaderBar) view.findViewById(R.id.header_bar);
        msg_header_bar.setTitleText(getTextString(R.string.msg_picture_title));
        msg_header_bar.setClickListener(this);
        no_data_view = view.findViewById(R.id.no_data_view);
        picture_list_view = (RecyclerView) view.findViewById(R.id.picture_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        picture_list_view.setLayoutManager(linearLayoutManager);
        // The adapter is given this fragment as its click listener, so taps land in onItemClick
        // and onLongClick below.
        msgListAdapter = new MsgPictureListAdapter(context, msgList, this);
        picture_list_view.setAdapter(msgListAdapter);
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onCheckedChanged(boolean checked) {
        // Sets the same flag on every bean, which serves both to select all and to clear all;
        // delete and back-key handling call it with false.
        for (MessageBean pictureBean : msgList) {
            pictureBean.setSelected(checked);
        }
        msgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        // Only opens the confirm dialog, with no camera and type 0; deletion happens in
        // onDialogOK.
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
                // Removal goes through the iterator; removing from list inside the loop would
                // throw ConcurrentModificationException.
                Iterator<MessageBean> it = list.iterator();
                while (it.hasNext()) {
                    MessageBean msgBean = it.next();
                    if (msgBean.isSelected()) {
                        // Each selected picture is passed to the presenter on the background
                        // thread and dropped from the copy, leaving only the survivors in it.
                        mPresenter.deleteMsg(msgBean);
                        it.remove();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                hideProgressDialog();
                // Keeps only the beans left in the copy: msgList [A, B, C] with B selected leaves
                // the copy [A, C], so B is removed from what the adapter shows.
                msgList.retainAll(list);
                // The reload rebuilds pathArr.
                mPresenter.loadPictureList();
                // Leaves delete mode in three places together: the base-class flag, the adapter
                // and the header bar. onCheckedChanged(false) below then notifies the adapter.
                isDelete = false;
                msgListAdapter.setDelete(false);
                msg_header_bar.hideFunView();
                if(msgList.size() > 0) {
                    no_data_view.setVisibility(View.GONE);
                    picture_list_view.setVisibility(View.VISIBLE);
                }else{
                    no_data_view.setVisibility(View.VISIBLE);
                    picture_list_view.setVisibility(View.GONE);
                }
                onCheckedChanged(false);
            }
        }.execute();
    }

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, int type) {
        // Only type 1 is handled. pathArr is built on the calling thread before the list update is
        // posted to the UI thread.
        if(type == 1) {
            pathArr = null;
            // A fresh array each time, so entries from an earlier load never mix with the new
            // ones; beans A and B give A's object at index 0 and B's at index 1.
            pathArr = new JSONArray();
            for(MessageBean pictureBean : ListData){
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", pictureBean.getId());
                    obj.put("path", pictureBean.getLocalPath());
                    pathArr.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.printLog("Msg_PictureFragment +++++++ pathArr == " + pathArr.toString());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.printLog("Msg_PictureFragment +++++++ msgList size == " + ListData.size());
                    // Clears and refills the same list object the adapter was given, then notifies
                    // it and swaps the empty view in or out.
                    msgList.clear();
                    msgList.addAll(ListData);
                    msgListAdapter.notifyDataSetChanged();
                    if(msgList.size() > 0) {
                        no_data_view.setVisibility(View.GONE);
                        picture_list_view.setVisibility(View.VISIBLE);
                    }else{
                        no_data_view.setVisibility(View.VISIBLE);
                        picture_list_view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onItemClick(MessageBean bean, int position) {
        // Device type 3 opens a viewer given only this bean's path. Any other type opens the
        // preview screen with the whole pathArr and the tapped position as an index into it.
        if (camera.getCameraBean().getDeviceType() == 3) {
            Intent intent = new Intent(context, PictureViewforQJActivity.class);
            intent.putExtra("path", bean.getLocalPath());
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, PreviewPictureActivity.class);
            intent.putExtra("path_arr", pathArr.toString());
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLongClick(MessageBean bean, int position) {
        // Enters delete mode whichever item was pressed; the long press selects nothing by itself.
        isDelete = true;
        msg_header_bar.showFunView();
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
    public void downLoadComplete(int position) {

    }

    @Override
    public void downLoadPosUpdate(int pos, int position) {

    }

    @Override
    public void loadAlarmImgComplete(MessageBean ImgBean) {

    }
}
