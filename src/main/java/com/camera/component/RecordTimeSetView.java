/*
 * Shows one row of start and end hour and minute fields for each RecordRowBean, and hands the
 * finished rows to a listener. The host fills the rows with addRecordList. TimeAdapter binds each
 * row and attaches two kinds of handler: text watchers that validate typed values and store them
 * in the row's time item, and a click on the day label that switches the row between 00:00-23:59
 * and 00:00-00:00. The view and the adapter hold the same list instance, so edits made in rows are
 * already in the list when done is pressed. On done, check rejects the first row whose end is not
 * after its start; otherwise each row's item list is written out as a JSON array of arrays and
 * passed to timeDone together with the list.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renretia.util.LogUtil;
import com.camera.bean.RecordRowBean;
import com.camera.bean.TimeItemBean;
import com.camera.utils.CommonUtils;
import com.camera.utils.ToastUtils;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordTimeSetView extends FrameLayout implements View.OnClickListener {

    /**
     * Callbacks for the two header buttons: cancel is forwarded with nothing attached, and
     * timeDone receives the live row list plus the JSON text built in onClick.
     */
    public interface OnRecordTimeOnClicListener {
        void cancel();
        void timeDone(List<RecordRowBean> records, String timeArr);
    }

    private Context context;
    private FrameLayout time_title_view;
    private TextView time_cancel_item,title_tv,time_done_item;
    private TextView all_week_tv;
    private RecyclerView time_list_view;
    private TimeAdapter timeAdapter;
    /**
     * Owned by this view and passed by reference to TimeAdapter; addRecordList refills it in place
     * instead of replacing it, so the adapter keeps reading the same list.
     */
    private List<RecordRowBean> timeList = new ArrayList<>();
    private OnRecordTimeOnClicListener recordTimeOnClicListener;
    private boolean isSelectedAll = true; //是否显示全部选中的状态


    /**
     * Every constructor ends in initView, so the header views and the list exist before any setter
     * on this view can be called.
     */
    public RecordTimeSetView(Context context) {
        super(context);
        initView(context);
    }

    public RecordTimeSetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordTimeSetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setRecordTimeOnClicListener(OnRecordTimeOnClicListener recordTimeOnClicListener) {
        this.recordTimeOnClicListener = recordTimeOnClicListener;
    }


    /**
     * Copies the given rows into the shared list and refreshes the whole adapter; adding to or
     * removing from the caller's list afterwards has no effect here, and an empty list leaves no
     * rows.
     */
    public void addRecordList(List<RecordRowBean> recordList) {
        timeList.clear();
        timeList.addAll(recordList);
        timeAdapter.notifyDataSetChanged();
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated without a parent, so the root layout's layout_ attributes are not applied
        // before addView.
        View view = LayoutInflater.from(context).inflate(R.layout.record_time_set_window,null);
        this.addView(view);

        time_title_view        = (FrameLayout)view.findViewById(R.id.time_title_view);
        time_cancel_item       = (TextView)view.findViewById(R.id.time_cancel_item);
        title_tv               = (TextView)view.findViewById(R.id.title_tv);
        time_done_item         = (TextView)view.findViewById(R.id.time_done_item);
        time_list_view         = (RecyclerView)view.findViewById(R.id.time_list_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        time_list_view.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        timeAdapter = new TimeAdapter(context,timeList);
        time_list_view.setAdapter(timeAdapter);

        // Only cancel and done are routed to onClick from here.
        time_cancel_item.setOnClickListener(this);
        time_done_item.setOnClickListener(this);
    }

    /**
     * Returns the live list shared with the adapter, not a copy; changing it without notifying the
     * adapter leaves the rows on screen stale.
     */
    public List<RecordRowBean> getTimeList() {
        return timeList;
    }

    public void setTitleText(String title) {
        title_tv.setText(title);
    }

    public void hideTitleView() {
        if (time_title_view != null) {
            time_title_view.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id, since this one listener serves several header views.
        int i = v.getId();
        if (i == R.id.time_cancel_item) {
            if (recordTimeOnClicListener != null) {
                recordTimeOnClicListener.cancel();
            }

        } else if (i == R.id.time_done_item) {
            // check returns true when a row is invalid and has already shown a toast, so done
            // stops here without calling the listener.
            if (check()) {
                return;
            }
            // Builds one inner array per row, in list order, from that row's getItemList, with one
            // object per item holding starthour, endhour, startmin and endmin; two rows, the first
            // with one item 8:00-18:30 and the second with none, give an outer array whose first
            // entry holds one object (starthour 8, startmin 0, endhour 18, endmin 30) and whose
            // second entry is empty.
            JSONArray timeArr = new JSONArray();
            int size = timeList.size();
            for (int index = 0;index < size ; index++) {
                JSONArray weekArr = new JSONArray();
                int dateSize = timeList.get(index).getItemList().size();
                for (int j = 0; j < dateSize; j++) {
                    TimeItemBean timeItem = timeList.get(index).getItemList().get(j);
                    JSONObject dateObj = new JSONObject();
                    try {
                        dateObj.put("starthour",timeItem.getStarthour());
                        dateObj.put("endhour",timeItem.getEndhour());
                        dateObj.put("startmin",timeItem.getStartmin());
                        dateObj.put("endmin",timeItem.getEndmin());
                        weekArr.put(dateObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                timeArr.put(weekArr);
            }

            LogUtil.printLog("timeArr == " + timeArr.toString());
            if (recordTimeOnClicListener != null) {
                // The list passed is the live shared list, so the listener sees later edits too
                // unless it copies it.
                recordTimeOnClicListener.timeDone(timeList,timeArr.toString());
            }
        } else if (i == R.id.all_week_tv) {
            LogUtil.printLog("isSelectedAll===========" + isSelectedAll);
            int size = timeList.size();
            if (isSelectedAll) {
                isSelectedAll = false;
                all_week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                for (int position = 0; position < size; position++) {
                    RecordRowBean bean = timeAdapter.getTimeList().get(position);
                    bean.getTimeItemBean().setStarthour(0);
                    bean.getTimeItemBean().setStartmin(0);
                    bean.getTimeItemBean().setEndhour(0);
                    bean.getTimeItemBean().setEndmin(0);
                }
            } else {
                isSelectedAll = true;
                all_week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                for (int position = 0; position < size; position++) {
                    RecordRowBean bean = timeAdapter.getTimeList().get(position);
                    bean.getTimeItemBean().setStarthour(0);
                    bean.getTimeItemBean().setStartmin(0);
                    bean.getTimeItemBean().setEndhour(23);
                    bean.getTimeItemBean().setEndmin(59);
                }

            }
            timeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true at the first row whose end is not strictly after its start, after toasting that
     * row's day name; false means every row passed, and an empty list returns false. Hours are
     * compared first and minutes only on a tie, so 9:50-10:05 passes, 10:30-10:30 fails because
     * equal times are rejected, and 11:00-10:59 fails on the hours.
     */
    private boolean check() {

        int size = timeAdapter.getTimeList().size();
        for (int index = 0;index < size;index++) {
            RecordRowBean bean = timeAdapter.getTimeList().get(index);
            int startHour = bean.getTimeItemBean().getStarthour();
            int startMin  = bean.getTimeItemBean().getStartmin();
            int endHour = bean.getTimeItemBean().getEndhour();
            int endMin = bean.getTimeItemBean().getEndmin();

            if (startHour > endHour) {
                ToastUtils.showToast(context,getWeekStr(bean.getIndex()) + ":" + context.getResources().getString(R.string.end_less_start_toast));
                return true;
            } if (startHour == endHour){
                if (startMin >= endMin) {
                    ToastUtils.showToast(context,getWeekStr(bean.getIndex()) + ":" + context.getResources().getString(R.string.end_less_start_toast));
                    return true;
                }
            }
        }
        return false;
    }

    private void showWeekAllStatus() {
        //遍历是不是都选中
        int size = timeAdapter.getTimeList().size();
        boolean isAll = true;
        for (int position = 0; position < size; position++) {
            if (!timeList.get(position).getTimeItemBean().isSelected()) {
                isAll = false;
            }
        }
        LogUtil.printLog("isAll--------------" + isAll);
        if (isAll) {
            all_week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
        } else {
            all_week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
        }
        isSelectedAll = isAll;
    }

    /**
     * Looks up the label by the row's own index, not by its position in the list, so rows may come
     * in any order; index must lie within the week_zh_lable array.
     */
    private String getWeekStr(int index) {
        String[] weekStrs = context.getResources().getStringArray(R.array.week_zh_lable);
        return weekStrs[index];
    }

    /**
     * Keeps the list reference it is given without copying it, so it and the outer view work on
     * the same rows.
     */
    class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder> {

        private LayoutInflater inflater;
        private List<RecordRowBean> timeList;
        private Context context;

        class TimeViewHolder extends RecyclerView.ViewHolder {

            TextView week_tv;
            EditText start_hour,start_min,end_hour,end_min;
            /**
             * Holds the four watchers from the last bind, in the order start_hour, start_min,
             * end_hour, end_min, so the next bind can remove them; the entries are null until the
             * first bind of a row that has a time item.
             */
            TimeTextWatcher[] watchers = new TimeTextWatcher[4];

            public TimeViewHolder(View itemView) {
                super(itemView);
                week_tv = (TextView)itemView.findViewById(R.id.week_tv);
                start_hour = (EditText)itemView.findViewById(R.id.start_hour);
                start_min = (EditText)itemView.findViewById(R.id.start_min);
                end_hour = (EditText)itemView.findViewById(R.id.end_hour);
                end_min = (EditText)itemView.findViewById(R.id.end_min);
            }
        }

        /**
         * Tied to one field, chosen by id, of one row; each edit is validated, stored in that
         * row's time item, and then the whole row's order is checked and its day label background
         * refreshed.
         */
        class TimeTextWatcher extends BaseTextWatcher {

            private RecordRowBean rowBean;
            private int id;
            private TimeViewHolder holder;

            public TimeTextWatcher(RecordRowBean rowBean , int id, TimeViewHolder holder) {
                this.rowBean = rowBean;
                this.id = id;
                this.holder = holder;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String numStr = editable.toString();
                // An empty field is ignored and the bean keeps its old value; this is also why the
                // setText("") resets below end quietly and do not toast a second time.
                if (TextUtils.isEmpty(numStr)) {
                    return;
                }
                if (id == R.id.start_hour) {
                    // Text that is not numeric is cleared and not stored, so the bean keeps its
                    // previous start hour.
                    if (!CommonUtils.isNumeric(numStr)) {
                        ToastUtils.showToast(context,"请输入数字0-9");
                        holder.start_hour.setText("");
                        return;
                    }

                    int num = Integer.parseInt(numStr);
                    // Hours above 23 are rejected: typing 24 toasts and empties the field, while
                    // typing 7 is stored as the start hour.
                    if (num > 23) {
                        ToastUtils.showToast(context,context.getResources().getString(R.string.hour_to_big_toast));
                        holder.start_hour.setText("");
                        return;
                    }
                    rowBean.getTimeItemBean().setStarthour(num);
                } else if (id == R.id.start_min) {
                    if (!CommonUtils.isNumeric(numStr)) {
                        ToastUtils.showToast(context,"请输入数字0-9");
                        holder.start_min.setText("");
                        return;
                    }
                    int num = Integer.parseInt(numStr);
                    // Minutes above 59 are rejected the same way; 60 is cleared, 59 is stored.
                    if (num > 59) {
                        ToastUtils.showToast(context,context.getResources().getString(R.string.min_to_big_toast));
                        holder.start_min.setText("");
                        return;
                    }
                    rowBean.getTimeItemBean().setStartmin(num);
                } else if (id == R.id.end_hour) {
                    if (!CommonUtils.isNumeric(numStr)) {
                        ToastUtils.showToast(context,"请输入数字0-9");
                        holder.end_hour.setText("");
                        return;
                    }

                    int num = Integer.parseInt(numStr);
                    // The same 0-23 limit applies to the end hour.
                    if (num > 23) {
                        ToastUtils.showToast(context,context.getResources().getString(R.string.hour_to_big_toast));
                        holder.end_hour.setText("");
                        return;
                    }
                    rowBean.getTimeItemBean().setEndhour(num);
                } else if (id == R.id.end_min) {

                    if (!CommonUtils.isNumeric(numStr)) {
                        ToastUtils.showToast(context,"请输入数字0-9");
                        holder.end_min.setText("");
                        return;
                    }
                    int num = Integer.parseInt(numStr);
                    // The same 0-59 limit applies to the end minute.
                    if (num > 59) {
                        ToastUtils.showToast(context,context.getResources().getString(R.string.min_to_big_toast));
                        holder.end_min.setText("");
                        return;
                    }
                    rowBean.getTimeItemBean().setEndmin(num);
                }
                // Another field may still be empty while the user is retyping it
                if (TextUtils.isEmpty(holder.start_hour.getText().toString().trim())
                        || TextUtils.isEmpty(holder.end_hour.getText().toString().trim())
                        || TextUtils.isEmpty(holder.start_min.getText().toString().trim())
                        || TextUtils.isEmpty(holder.end_min.getText().toString().trim())) {
                    return;
                }
                // Order is judged on the four field texts, not on the bean; a row out of order
                // only toasts here, the bean already holds the new value and the label is left as
                // it was, so check on done is what blocks such a row.
                int startHour = Integer.parseInt(holder.start_hour.getText().toString().trim());
                int endHour   = Integer.parseInt(holder.end_hour.getText().toString().trim());
                int startMin = Integer.parseInt(holder.start_min.getText().toString().trim());
                int endMin   = Integer.parseInt(holder.end_min.getText().toString().trim());
                if (startHour > endHour) {
                    ToastUtils.showToast(context,context.getResources().getString(R.string.end_less_start_toast));
                    return;
                } else if (startHour == endHour) {
                    if (startMin >= endMin) {
                        ToastUtils.showToast(context,context.getResources().getString(R.string.end_less_start_toast));
                        return;
                    }
                }

                // Only exactly 00:00-23:59 marks the day as full; 00:00-23:58 gets the plain
                // background.
                if (startHour == 0 && startMin == 0 && endHour == 23 && endMin == 59) {
                    holder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                } else {
                    holder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                }
            }
        }

        /**
         * Switches a row according to its isSelected state: an unselected row becomes 00:00-23:59,
         * a selected one becomes 00:00-00:00. The bean is set first and the fields are then
         * rewritten from it, and each setText also passes through that field's watcher, which
         * stores the value again and reruns the row order check.
         */
        class WeekClickListener implements View.OnClickListener {

            private RecordRowBean rowBean;
            private TimeViewHolder holder;

            public WeekClickListener(RecordRowBean rowBean, TimeViewHolder holder) {
                this.rowBean = rowBean;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                LogUtil.printLog(rowBean.getTimeItemBean().getStarthour() + ":" + rowBean.getTimeItemBean().getStartmin()
                + " and end " + rowBean.getTimeItemBean().getEndhour() + ":" + rowBean.getTimeItemBean().getEndmin());
                if (!rowBean.getTimeItemBean().isSelected()) {
                    //没有选中的状态满选中
                    LogUtil.printLog("++++++++++++++isSelected++++++++++ false");
                    holder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                    rowBean.getTimeItemBean().setStarthour(0);
                    rowBean.getTimeItemBean().setStartmin(0);
                    rowBean.getTimeItemBean().setEndhour(23);
                    rowBean.getTimeItemBean().setEndmin(59);

                    holder.start_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStarthour()));
                    holder.start_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStartmin()));
                    holder.end_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndhour()));
                    holder.end_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndmin()));
                } else {
                    //所有状态为选中满取消选中
                    LogUtil.printLog("++++++++++++++isSelected++++++++++ true");
                    holder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                    rowBean.getTimeItemBean().setStarthour(0);
                    rowBean.getTimeItemBean().setStartmin(0);
                    rowBean.getTimeItemBean().setEndhour(0);
                    rowBean.getTimeItemBean().setEndmin(0);

                    holder.start_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStarthour()));
                    holder.start_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStartmin()));
                    holder.end_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndhour()));
                    holder.end_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndmin()));
                }
            }
        }

        /**
         * Uses the list it is given directly and takes its inflater from the same context.
         */
        public TimeAdapter(Context context, List<RecordRowBean> timeList) {
            this.timeList = timeList;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public List<RecordRowBean> getTimeList() {
            return timeList;
        }

        @Override
        public TimeAdapter.TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for layout params but not attached, because RecyclerView
            // attaches item views itself.
            View view = inflater.inflate(R.layout.record_time_set_item_item,parent,false);
            return new TimeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TimeViewHolder holder, int position) {
            RecordRowBean rowBean = timeList.get(position);
            // The day label is set before the time-item check, so rows without a time item still
            // show their day.
            holder.week_tv.setText(getWeekStr(rowBean.getIndex()));
            // A recycled holder first drops the watchers of the row it showed before, so neither
            // setText nor typing writes into that row. Rows without a time item only get their day
            // label; their fields and click listener are left as they were.
            EditText[] fields = {holder.start_hour, holder.start_min, holder.end_hour, holder.end_min};
            for (int i = 0; i < fields.length; i++) {
                fields[i].removeTextChangedListener(holder.watchers[i]);
            }
            if (rowBean.getTimeItemBean() != null) {
                if (rowBean.getTimeItemBean().isSelected()) {
                    holder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                } else {
                    holder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                }
                // The text is set before the new watchers are attached, so filling the fields does
                // not trigger validation or toasts for this row.
                holder.start_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStarthour()));
                holder.start_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getStartmin()));
                holder.end_hour.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndhour()));
                holder.end_min.setText(CommonUtils.formatNum(rowBean.getTimeItemBean().getEndmin()));

                holder.start_hour.addTextChangedListener(holder.watchers[0] = new TimeTextWatcher(rowBean,R.id.start_hour,holder));
                holder.start_min.addTextChangedListener(holder.watchers[1] = new TimeTextWatcher(rowBean,R.id.start_min,holder));
                holder.end_hour.addTextChangedListener(holder.watchers[2] = new TimeTextWatcher(rowBean,R.id.end_hour,holder));
                holder.end_min.addTextChangedListener(holder.watchers[3] = new TimeTextWatcher(rowBean,R.id.end_min,holder));
                // A new listener replaces the one from the previous bind, since a view keeps a
                // single OnClickListener; the new one points at this row's bean.
                holder.week_tv.setOnClickListener(new WeekClickListener(rowBean,holder));
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so after addRecordList's notify the number of
            // rows matches the new contents.
            return timeList.size();
        }
    }
}
