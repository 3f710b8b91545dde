/*
 * Shows a camera's alarm history in two panes: the left lists alarm messages, and the right lists
 * TF alarm log entries for a date picked in a calendar. CameraMsgPresenter loads both and reports
 * back through loadDataComplete, with videoType 3 filling the left list and 11 the right. List and
 * view updates are posted to the UI thread. A long press enters delete mode, the header bar's
 * delete asks for confirmation, and onDialogOK removes the selected entries in the background. The
 * right pane shows a loading view, which a 10 second timeout ends whether or not data has arrived.
 */
package com.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;
import com.camera.activity.PictureViewforQJActivity;
import com.camera.activity.PlayRecordDialogActivity;
import com.camera.activity.PreviewAlarmPictureActivity;
import com.camera.activity.PreviewPictureActivity;
import com.camera.adapter.MsgAlarmListAdapter;
import com.camera.adapter.MsgAlarmLogListAdapter;
import com.camera.component.MsgHeaderBar;
import com.camera.component.TFCalendarLayout;
import com.camera.presenter.CameraMsgPresenter;
import com.camera.view.ICameraMsgView;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Msg_AlarmFragment extends MvpBaseFragment<ICameraMsgView, CameraMsgPresenter> implements
        MsgAlarmLogListAdapter.OnAlarmLogClickListener,
        MsgHeaderBar.OnHeaderBarClickListener, MsgHeaderBar.OnAlarmBarClickListener, ICameraMsgView,
        TFCalendarLayout.OnSelectedDateListener,
        MsgAlarmListAdapter.OnAlarmClickListener {

    private MsgHeaderBar msg_header_bar;

    private View no_data_view;
    private View no_data_view1;

    private RecyclerView alarm_list_view;
    private MsgAlarmListAdapter msgListAdapter;
    /**
     * Backing list for the left pane, shared with msgListAdapter. It is changed in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    private List<MessageBean> msgList = new ArrayList<>();

    private RecyclerView tf_list_view;
    private MsgAlarmLogListAdapter msgAlarmLogListAdapter;
    /**
     * Backing list for the right pane, shared the same way with msgAlarmLogListAdapter.
     */
    private List<MessageBean> msgAlarmList = new ArrayList<>();

    private View left_view;
    private View right_view;
    /**
     * 0 while the left pane is shown, 1 while the right pane is shown.
     */
    private int leftRight = 0;

    private TFCalendarLayout tf_calendar_ly;

    private View loading_view;
    private TextView loading_tv;

    private String camID;
    private BCamera camera;
    /**
     * pathArr holds one {id, path} object per left-list entry, built in list order. arrData holds
     * one {time, path, size} object per TF log entry.
     */
    private JSONArray arrData,pathArr;

    /**
     * Date used for the loading label; month runs from 1 to 12.
     */
    private int year, month, day;

    // Ends the TF log loading state once the wait time has passed
    private Handler timeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Whatever has arrived by the timeout decides the view: a non-empty log shows the
            // list, an empty one shows the empty view. The loading view is hidden either way.
            if (msgAlarmList.size() > 0) {
                no_data_view1.setVisibility(View.GONE);
                tf_list_view.setVisibility(View.VISIBLE);
            } else {
                no_data_view1.setVisibility(View.VISIBLE);
                tf_list_view.setVisibility(View.GONE);
            }
            loading_view.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The camera id comes from the argument key "fragment_param". An empty or missing id ends
        // the host activity through back().
        camID = bundle.getString("fragment_param");
        LogUtil.printLog("Msg_AlarmFragment--> camID::" + camID);
        if(TextUtils.isEmpty(camID)){
            back();
        }
        camera = CameraManager.getDeviceManager(context.getApplicationContext()).getCamera(camID);
        // The presenter is bound to this camera id before onResume issues its first loadAlarmList.
        mPresenter.initCameraMsgPresenter(camID);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the left list on every resume, so returning from a preview or a delete shows
        // current data.
        mPresenter.loadAlarmList();
    }

    @Override
    protected CameraMsgPresenter createPresenter() {
        return new CameraMsgPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msg_alarm_screen, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        msg_header_bar = (MsgHeaderBar) view.findViewById(R.id.header_bar);
        // The header starts with its alarm view hidden and reports clicks back to this fragment
        // through both listener interfaces.
        msg_header_bar.hidAlarmView();
        msg_header_bar.setTitleText(getTextString(R.string.msg_alarm_title));
        msg_header_bar.setClickListener(this);
        msg_header_bar.setAlarmBarClickListener(this);

        no_data_view = view.findViewById(R.id.no_data_view);
        no_data_view1 = view.findViewById(R.id.no_data_view1);

        alarm_list_view = (RecyclerView) view.findViewById(R.id.alarm_list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        alarm_list_view.setLayoutManager(linearLayoutManager);
        msgListAdapter = new MsgAlarmListAdapter(context, msgList, this);
        alarm_list_view.setAdapter(msgListAdapter);

        initLeftRigthView(view);

        // Starts on the left pane, matching the visibility set in initLeftRigthView.
        leftRight = 0;
    }

    private void initLeftRigthView(View view) {

        tf_list_view = (RecyclerView) view.findViewById(R.id.tf_list_view);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        tf_list_view.setLayoutManager(linearLayoutManager1);
        msgAlarmLogListAdapter = new MsgAlarmLogListAdapter(context, msgAlarmList, this);
        tf_list_view.setAdapter(msgAlarmLogListAdapter);

        right_view = view.findViewById(R.id.right_view);
        left_view = view.findViewById(R.id.left_view);

        right_view.setVisibility(View.GONE);
        left_view.setVisibility(View.VISIBLE);

        tf_calendar_ly = (TFCalendarLayout) view.findViewById(R.id.tf_calendar_ly);
        tf_calendar_ly.setOnSelectedDateListener(this);

        loading_view = view.findViewById(R.id.loading_view);
        loading_view.setVisibility(View.GONE);
        loading_tv = (TextView) view.findViewById(R.id.loading_tv);

        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to get the usual 1 to 12 month number. The
        // default date is today.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Builds the date as year-month-day with no zero padding, so single-digit months and days
     * print as one digit. The date is then inserted into the msg_alarm_loading_lable format
     * string.
     */
    private void setLoadText(int year, int month, int day) {
        String date = year + "-" + month + "-" + day;
        String text = String.format(getTextString(R.string.msg_alarm_loading_lable), date);
        loading_tv.setText(text);
    }

    @Override
    public void back() {
        ((Activity) context).finish();
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // Selects or clears every entry in the left list. It is called by the header bar, after a
        // delete, and on back.
        for (MessageBean messageBean : msgList) {
            messageBean.setSelected(isChecked);
        }
        msgListAdapter.notifyDataSetChanged();
    }

    @Override
    public void delete() {
        // Request code 0 routes the confirmation to onDialogOK; no camera is passed.
        showDialog(getTextString(R.string.common_delete_confom), null, 0);
    }

    @Override
    protected void onDialogOK(BCamera camera, int requestCode) {

        // Runs with requestCode 0 from delete(). Only entries marked selected are deleted; the
        // rest stay in msgList. The work walks a copy, so msgList changes only on the UI thread.
        final List<MessageBean> list = new ArrayList<>(msgList);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog1(getTextString(R.string.common_deleting_toast));
            }

            @Override
            protected Void doInBackground(Void... args) {
                Iterator<MessageBean> it = list.iterator();
                while (it.hasNext()) {
                    MessageBean messageBean = it.next();
                    if (messageBean.isSelected()) {
                        mPresenter.deleteMsg(messageBean);
                        // Entries are removed through the iterator so the copy can shrink while it
                        // is being walked. A for-each loop calling list.remove would throw
                        // ConcurrentModificationException.
                        it.remove();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                hideProgressDialog();

                // Leaves delete mode, shows the empty view if nothing is left, and clears the
                // selection flags on the remaining entries. The reload rebuilds pathArr.
                msgList.retainAll(list);
                mPresenter.loadAlarmList();
                isDelete = false;
                msgListAdapter.setDelete(false);
                msg_header_bar.hideFunView();
                if (msgList.size() > 0) {
                    no_data_view.setVisibility(View.GONE);
                    alarm_list_view.setVisibility(View.VISIBLE);
                } else {
                    no_data_view.setVisibility(View.VISIBLE);
                    alarm_list_view.setVisibility(View.GONE);
                }
                onCheckedChanged(false);
            }
        }.execute();
    }

    @Override
    public void loadDataComplete(final List<MessageBean> ListData, int videoType) {
        // Only two types are handled, 3 for the left alarm list and 11 for the TF log; any other
        // type is ignored. The JSON arrays are rebuilt on the calling thread, while the shared
        // lists and views are touched only inside runOnUiThread.
        if (videoType == 3) {

            pathArr=null;
            // pathArr is rebuilt from scratch in ListData order, the same order msgList gets
            // below, so onItemClick can pass a list position straight to the preview.
            pathArr=new JSONArray();
            for(MessageBean mb:ListData)
            {
                JSONObject obj=new JSONObject();
                try {
                    obj.put("id",mb.getId());
                    obj.put("path",mb.getLocalPath());
                    pathArr.put(obj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.printLog("Msg_AlarmFragment +++++++ pathArr == " + pathArr.toString());
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.printLog("Msg_AlarmFragment +++++++ msgList size == " + ListData.size());
                    // clear followed by addAll keeps the same list object the adapter holds.
                    msgList.clear();
                    msgList.addAll(ListData);
                    msgListAdapter.notifyDataSetChanged();
                    if (msgList.size() > 0) {
                        no_data_view.setVisibility(View.GONE);
                        alarm_list_view.setVisibility(View.VISIBLE);
                    } else {
                        no_data_view.setVisibility(View.VISIBLE);
                        alarm_list_view.setVisibility(View.GONE);
                    }
                }
            });
        } else if (videoType == 11) {

            arrData=null;
            // Same rebuild for the TF log; each entry carries its time, TF path and video size.
            arrData = new JSONArray();
            for(MessageBean mb:ListData)
            {
                JSONObject obj=new JSONObject();
                try{
                    obj.put("time",mb.getTime());
                    obj.put("path",mb.getTfPath());
                    obj.put("size",mb.getVideoSize());
                    arrData.put(obj);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.printLog("Msg_AlarmFragment +++++++ msgList size == " + ListData.size());
                    msgAlarmList.clear();
                    msgAlarmList.addAll(ListData);
                    msgAlarmLogListAdapter.notifyDataSetChanged();
                    if (msgAlarmList.size() > 0) {
                        no_data_view1.setVisibility(View.GONE);
                        tf_list_view.setVisibility(View.VISIBLE);
                    } else {
                        no_data_view1.setVisibility(View.VISIBLE);
                        tf_list_view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void loadAlarmImgComplete(final MessageBean messageBean) {
        // Matches the loaded image to a log entry by its message text, and only the first match
        // receives the local path. This loop runs on the caller's thread; only the adapter refresh
        // is posted to the UI thread.
        for (MessageBean message : msgAlarmList) {
            if (TextUtils.equals(message.getMessage(), messageBean.getMessage())) {
                message.setLocalPath(messageBean.getLocalPath());
                break;
            }
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                msgAlarmLogListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void downLoadComplete(int position) {

    }

    @Override
    public void downLoadPosUpdate(int pos, int position) {

    }

    @Override
    public void onItemClick(MessageBean messageBean, int position) {
        // Device type 3 opens a single picture by its local path. Other types open
        // PreviewPictureActivity with all paths as one JSON string plus the tapped position.
        if(camera.getCameraBean().getDeviceType()==3)
        {
            Intent intent = new Intent(context, PictureViewforQJActivity.class);
            intent.putExtra("path", messageBean.getLocalPath());
            context.startActivity(intent);
        }else {
            Intent intent = new Intent(context, PreviewPictureActivity.class);
            intent.putExtra("path_arr", pathArr.toString());
            intent.putExtra("position", position);
            context.startActivity(intent);
        }
    }

    @Override
    public void onLongClick(MessageBean messageBean, int position) {
        // A long press enters delete mode and shows the header's function view. delete() and
        // onDialogOK then act on the entries marked selected.
        isDelete = true;
        msg_header_bar.showFunView();
    }

    /**
     * Not a framework callback, so the host has to forward key events. Back turns off delete mode
     * on the adapter, hides the function view and clears all selections.
     */
    public void onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            msgListAdapter.setDelete(false);
            msg_header_bar.hideFunView();
            onCheckedChanged(false);
        }
    }

    @Override
    public void onRecordLoading(long total, long loaded) {

    }

    @Override
    public void onLeft() {
        // Left pane: shows the list or the empty view from msgList as it stands, without
        // reloading.
        leftRight = 0;
        right_view.setVisibility(View.GONE);
        left_view.setVisibility(View.VISIBLE);
        if (msgList.size() > 0) {
            no_data_view.setVisibility(View.GONE);
            alarm_list_view.setVisibility(View.VISIBLE);
        } else {
            no_data_view.setVisibility(View.VISIBLE);
            alarm_list_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRigth() {
        // Right pane: existing log entries are shown at once. With none, the loading label for the
        // stored date is shown and the timeout is scheduled for 10 * 1000 = 10000 ms. This method
        // does not request data itself.
        leftRight = 1;
        right_view.setVisibility(View.VISIBLE);
        left_view.setVisibility(View.GONE);
        LogUtil.printLog("msgAlarmList.size() == " + msgAlarmList.size());
        if (msgAlarmList.size() > 0) {
            no_data_view1.setVisibility(View.GONE);
            tf_list_view.setVisibility(View.VISIBLE);
            loading_view.setVisibility(View.GONE);
        } else {
            loading_view.setVisibility(View.VISIBLE);
            setLoadText(year, month, day);
            timeOutHandler.sendEmptyMessageDelayed(0, 10 * 1000);
        }
    }

    @Override
    public void onSelectedDate(int year, int month, int day) {
        // The fields are updated first, so a later onRigth labels the loading view with this date.
        this.year = year;
        this.month = month;
        this.day = day;
        LogUtil.printLog("year == " + year + " ,and month == " + month + " ,and day==" + day);
        setLoadText(year, month, day);
        loading_view.setVisibility(View.VISIBLE);
        no_data_view1.setVisibility(View.GONE);
        tf_list_view.setVisibility(View.GONE);
        // The pending timeout is removed before a new one is posted, so a timeout left from an
        // earlier date cannot end this load early. The old day's entries are cleared so they do
        // not show under the new date.
        mPresenter.loadTfAlarmLog(year, month, day);
        timeOutHandler.removeMessages(0);
        msgAlarmList.clear();
        msgAlarmLogListAdapter.notifyDataSetChanged();
        timeOutHandler.sendEmptyMessageDelayed(0, 10 * 1000);
    }

    @Override
    public void onAlarmItemClick(MessageBean messageBean, int position, int type) {
        // Type 0 is an image, and it opens only when the local file exists; otherwise the tap does
        // nothing. Any other type plays the recording named by its TF path and passes its size.
        if (type == 0) {
            if (FileUtil.isFileExists(messageBean.getLocalPath())) {
                Intent intent = new Intent(context, PreviewAlarmPictureActivity.class);
                intent.putExtra("path", messageBean.getLocalPath());
                intent.putExtra("camID", camID);
                intent.putExtra("filename", messageBean.getMessage());
                context.startActivity(intent);
            }

        } else {
            Intent intent = new Intent(context, PlayRecordDialogActivity.class);
            intent.putExtra("camID", camID);
            intent.putExtra("fileName", messageBean.getTfPath());
            intent.putExtra("recordSize", messageBean.getVideoSize());
            context.startActivity(intent);
        }
    }
}
