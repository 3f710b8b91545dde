/*
 * Lists one camera's SD-card recordings for a chosen day and lets the user play or download one.
 * onCreateView requests today's date, and each date pick or retry goes through requestTFRecord. It
 * asks the presenter, shows the loading view and arms a 30 s timeout. The presenter answers
 * through loadDataComplete, which fills the shared msgList used by the adapter and builds arrData
 * for playback. A row tap opens a popup; choosing download sets the static isDownLoading flag,
 * which blocks back, date changes and row taps until completion or cancel. Download progress
 * reaches the row at curPos through onRecordLoading and downLoadPosUpdate.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.util.LogUtil;
import com.camera.activity.CameraPlayTfVideoActivity;
import com.camera.activity.CameraPlayTfforQJActivity;
import com.camera.adapter.MsgTfVideoListAdapter;
import com.camera.bean.RecordBean;
import com.camera.component.HeaderBar;
import com.camera.component.TFCalendarLayout;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;
import com.wiseecamera.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Msg_TfVideoFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter> implements HeaderBar.OnHeaderBarClickListener, TFCalendarLayout.OnSelectedDateListener, ICameraMsgView, MsgTfVideoListAdapter.OnTfClickListener, View.OnClickListener {

    /**
     * Delay in milliseconds between a load request and the timeout message; 30 * 1000 = 30 000 ms.
     */
    private static final int TIMEOUT = 30 * 1000;
    private TFCalendarLayout tf_calendar_ly;
    private View loading_view;
    private View no_data_view;
    private RecyclerView tf_list_view;
    private MsgTfVideoListAdapter msgListAdapter;
    /**
     * Used only for the popup title, so it shows hours and minutes without the date.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    /**
     * Same list instance the adapter was built with; it is cleared and refilled in place, so the
     * adapter sees every change after a notify call.
     */
    private List<MessageBean> msgList = new ArrayList<>();
    /**
     * Set to false when a request is armed and to true when a status 4 result arrives; the timeout
     * handler reads it so a finished load is not replaced by the timeout text.
     */
    private boolean isLoaded = false;
    /**
     * JSON array of {time, path, size}, one per loaded recording; sent as a string to the playback
     * activity for devices whose type is not 3.
     */
    private JSONArray arrData = null;
    private String camID;
    private BCamera camera;
    private TextView loading_tv, toast_tv;
    /**
     * Date of the last request with a 1-based month; the retry button reuses it.
     */
    private int year, month, day;
    private ImageView img_retry_id;
    //定时检测请求超时
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result already arrived, so this pending timeout changes nothing.
            if(isLoaded){
                return;
            }
            loading_view.setVisibility(View.GONE);
            no_data_view.setVisibility(View.VISIBLE);
            tf_list_view.setVisibility(View.GONE);
            toast_tv.setText(getTextString(R.string.common_timeout_toast));
        }
    };
    /**
     * Static, so every instance of this fragment shares it. It is true from the download button
     * until completion, cancel, or the byte count reaching the video size.
     */
    public static boolean isDownLoading = false;
    /**
     * Runs 1000 ms after a cancel: arg1 holds the row index, whose progress is reset to 0 and
     * redrawn.
     */
    private Handler cencelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int pos = msg.arg1;
            msgList.get(pos).setPos(0);
            msgListAdapter.notifyItemChanged(pos);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Msg_TfVideoFragment--> camID::" + camID);
        // back() finishes the host activity unless a download is running; onCreate still continues
        // to look up the camera afterwards.
        if (TextUtils.isEmpty(camID)) {
            back();
        }
        // camera can be null here, and requestTFRecord then shows the no-data view instead of
        // loading.
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        mPresenter.initCameraMsgPresenter(camID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued timeout and cancel messages so neither handler touches this fragment's
        // views after it is destroyed.
        timeOutHandler.removeCallbacksAndMessages(null);
        cencelHandler.removeCallbacksAndMessages(null);
        arrData = null;
        msgList.clear();
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_tf_video_screen, container, false);
        initView(view);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added; the rest of the fragment and the presenter
        // call use 1-based months.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Runs after initView because requestTFRecord switches the views found there.
        requestTFRecord(year, month, day);
        return view;
    }

    /**
     * Loads only when sdstatus is 1 or 2 and sdtotal exceeds sdfree by more than 100, in the
     * bean's units. Example: total 1000, free 950 gives 1000 > 1050, false, so the no-data text
     * shows; free 800 gives 1000 > 900, so it loads.
     */
    private void requestTFRecord(int year, int month, int day) {
        int sdstatus = 0;
        if (camera != null) {
            sdstatus = camera.getCameraBean().getSdstatus();
            if ((sdstatus == 1 || sdstatus == 2) && camera.getCameraBean().getSdtotal() > (camera.getCameraBean().getSdfree() + 100)) {
                loading_view.setVisibility(View.VISIBLE);
                no_data_view.setVisibility(View.GONE);
                tf_list_view.setVisibility(View.GONE);
                setLoadText(year, month, day);
                mPresenter.loadTfVideo(year, month, day);
                // The old timeout is removed before isLoaded is reset and a new one is armed, so
                // an earlier request's timer cannot fire inside the new 30 s window.
                timeOutHandler.removeMessages(0);
                isLoaded = false;
                timeOutHandler.sendEmptyMessageDelayed(0, TIMEOUT);
                return;
            }
        }
        loading_view.setVisibility(View.GONE);
        no_data_view.setVisibility(View.VISIBLE);
        tf_list_view.setVisibility(View.GONE);
        toast_tv.setText(getTextString(R.string.msg_load_no_data));
    }

    @Override
    public void onResume() {
        super.onResume();
        setLan(lanIndex);
    }

    private void setLoadText(int year, int month, int day) {
        // Month and day are not zero-padded, so month 3 and day 5 become "3-5" after the year.
        String dateStr = year + "-" + month + "-" + day;
        String str = String.format(getTextString(R.string.msg_loading_lable), dateStr);
        loading_tv.setText(str);
    }

    private void initView(View view) {
        header_bar = view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_tf_video_title));
        header_bar.setClickListener(this);
        tf_calendar_ly = view.findViewById(R.id.tf_calendar_ly);
        tf_calendar_ly.setOnSelectedDateListener(this);
        loading_view = view.findViewById(R.id.loading_view);
        no_data_view = view.findViewById(R.id.no_data_view);
        loading_tv = view.findViewById(R.id.loading_tv);
        toast_tv = view.findViewById(R.id.toast_tv);
        img_retry_id = view.findViewById(R.id.img_retry_id);
        img_retry_id.setOnClickListener(this);
        tf_list_view = view.findViewById(R.id.tf_list_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        tf_list_view.setLayoutManager(manager);
        msgListAdapter = new MsgTfVideoListAdapter(context, msgList, this);
        tf_list_view.setAdapter(msgListAdapter);
        tf_list_view.clearAnimation();
        // With no item animator, the many notifyItemChanged calls during a download redraw rows
        // without the default change animation.
        tf_list_view.setItemAnimator(null);
    }

    @Override
    public void back() {
        if (isDownLoading) {
            showToast(getTextString(R.string.common_download_end_toast));
            return;
        }
        ((Activity) context).finish();
    }

    @Override
    public void onSelectedDate(int year, int month, int day) {
        if (isDownLoading) {
            showToast(getTextString(R.string.common_download_end_toast));
            return;
        }
        this.year = year;
        this.month = month;
        this.day = day;
        requestTFRecord(year, month, day);
    }

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, final int status) {
        // Only status 4 is handled; any other status leaves the views as they are, and the timeout
        // can still fire.
        if (status == 4) {
            isLoaded = true;
            arrData = new JSONArray();
            if (ListData.size() > 0) {
                for (MessageBean bean : ListData) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("time", bean.getTime());
                        obj.put("path", bean.getTfPath());
                        obj.put("size", bean.getVideoSize());
                        arrData.put(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        msgList.clear();
                        msgList.addAll(ListData);
                        msgListAdapter.notifyDataSetChanged();
                        if (msgList.size() > 0) {
                            loading_view.setVisibility(View.GONE);
                            no_data_view.setVisibility(View.GONE);
                            tf_list_view.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                loading_view.setVisibility(View.GONE);
                no_data_view.setVisibility(View.VISIBLE);
                tf_list_view.setVisibility(View.GONE);
                toast_tv.setText(getTextString(R.string.msg_load_no_data));
            }
        }
    }

    @Override
    public void loadAlarmImgComplete(MessageBean bean) {

    }

    // 下载录像完成
    @Override
    public void downLoadComplete(final int position) {
        isDownLoading = false;
        // Completion reuses the progress path with pos 0 for the given row; a position of -1 means
        // the current download ends instead.
        downLoadPosUpdate(0, position);
    }

    @Override
    public void downLoadPosUpdate(final int pos, final int position) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 targets the row at curPos: its progress is set to the full video size, the
                // transfer is stopped, and the adapter shows the finished state.
                if (-1 == position) {
                    // The list may have been cleared or reloaded since the download began, so the
                    // index is checked first.
                    if (msgList.size() > curPos) {
                        MessageBean bean = msgList.get(curPos);
                        bean.setPos(bean.getVideoSize());
                        stopLoad(bean);
                        msgListAdapter.showLoadingProgress(bean);
                    }
                } else {
                    msgList.get(position).setPos(pos);
                    msgListAdapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void onRecordLoading(final long totalSize, final long loadedsize) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageBean bean = msgList.get(curPos);
                // 更新当前tf卡录像的已下载字节数
                bean.setPos((int) (bean.getPos() + loadedsize));

                // 下载完毕
                if (bean.getPos() >= bean.getVideoSize()) {
                    stopLoad(bean);
                    isDownLoading = false;
                }

                msgListAdapter.showLoadingProgress(bean);
            }
        });
    }

    @Override
    public void onItemClick(MessageBean bean, int position) {
        if (isDownLoading) {
            showToast(getTextString(R.string.common_download_end_toast));
            return;
        }
        showSelectedDialog(bean, position);
    }

    @Override
    public void onCancelDownload(MessageBean bean, int position) {
        bean.savePath = null;
        stopLoad(bean);
        isDownLoading = false;
        // arg1 carries the row index to cencelHandler, which resets that row's progress one second
        // later.
        Message msg = cencelHandler.obtainMessage(0);
        msg.arg1 = position;
        msg.arg2 = position;
        cencelHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Index of the row being downloaded; set in recordLoad and read by every progress callback.
     */
    private int curPos = 0;

    private void showSelectedDialog(final MessageBean msgBean, final int position) {
        View rootview = LayoutInflater.from(context).inflate(R.layout.msg_record_window, null);
        TextView title_tv = rootview.findViewById(R.id.title_tv);
        TextView play_btn = rootview.findViewById(R.id.play_btn);
        TextView download_btn = rootview.findViewById(R.id.download_btn);
        TextView cancel_btn = rootview.findViewById(R.id.cancel_btn);
        // getTime() holds seconds, as in the list rows; shown as HH:mm.
        title_tv.setText(format.format(new Date(msgBean.getTime() * 1000L)));
        final PopupWindow editWindow = new PopupWindow(rootview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        editWindow.setFocusable(true);
        editWindow.setOutsideTouchable(true);
        editWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Anchored at the bottom of the list's window; focusable and outside-touchable, so a tap
        // outside dismisses it.
        editWindow.showAtLocation(tf_list_view, Gravity.BOTTOM, 0, 0);
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();

                // Type 3 devices get one RecordBean for this recording. Other types get the whole
                // day's arrData and the tapped position, so the player indexes into the list
                // itself.
                if(camera.getCameraBean().getDeviceType() == 3){
                    RecordBean beanItem = new RecordBean();
                    beanItem.setFileName(msgBean.getTfPath());
                    beanItem.setSize(msgBean.getVideoSize());
                    beanItem.setTime(msgBean.getTime());
                    Intent intent = new Intent(context, CameraPlayTfforQJActivity.class);
                    intent.putExtra("camID", camID);
                    intent.putExtra("recordBean", beanItem);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, CameraPlayTfVideoActivity.class);
                    intent.putExtra("camID", camID);
                    intent.putExtra("arrData", arrData.toString());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            }
        });
        download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
                // The flag is set before recordLoad so progress callbacks arriving during the
                // start already see a running download.
                isDownLoading = true;
                recordLoad(msgBean, position);
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editWindow.dismiss();
            }
        });
    }

    private void recordLoad(MessageBean bean, int curPos) {
        // curPos is stored before the presenter starts, because progress callbacks read it. The
        // returned save path is kept on the bean so stopLoad can pass it back later.
        this.curPos = curPos;
        mPresenter.setbRecordLoading(true, bean.getVideoSize());
        bean.savePath = mPresenter.startLoadRecord(bean.getTfPath());
    }

    private void stopLoad(MessageBean bean) {
        mPresenter.stopLoadRecord(bean.getTfPath(), bean.savePath);
        // Cleared after the stop call so a later stop for the same bean passes no save path.
        bean.savePath = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_retry_id) {
            // Retries the last date that was requested or picked.
            requestTFRecord(year, month, day);
        }
    }
}
