/*
 * Lets the user edit one recording time range per weekday row and hands the result to a listener.
 * addRecordList refills the list it shares with TimeAdapter, whose rows show a day label and four
 * hour and minute fields. TimeTextWatcher writes each valid edit straight into the row's
 * TimeItemBean, and WeekClickListener overwrites a row's range with one tap. On done, check()
 * scans those beans; only if no row ends before it starts is each row's item list turned into a
 * nested JSON array and passed, with the list, to OnRecordTimeOnClicListener.timeDone, while
 * cancel just forwards to the listener.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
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

public class RecordTimeSetView_copy1 extends FrameLayout implements View.OnClickListener {
    private TextView time_cancel_item, title_tv, time_done_item, all_week_tv;
    private Context context;
    private ListView time_list_view;
    private TimeAdapter timeAdapter;
    private OnRecordTimeOnClicListener recordTimeOnClicListener;
    /**
     * This is the one list that both this view and TimeAdapter read, because the adapter is built
     * with this exact object. It is only cleared and refilled, never reassigned; a new list would
     * leave the adapter showing the old rows.
     */
    private List<RecordRowBean> timeList = new ArrayList<RecordRowBean>();
    /**
     * Holds the result of the last showWeekAllStatus pass and stays true until addRecordList first
     * runs.
     */
    private boolean isSelectedAll = true;

    public RecordTimeSetView_copy1(Context context) {
        super(context);
        initView(context);
    }

    public RecordTimeSetView_copy1(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordTimeSetView_copy1(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setRecordTimeOnClicListener(OnRecordTimeOnClicListener recordTimeOnClicListener) {
        this.recordTimeOnClicListener = recordTimeOnClicListener;
    }

    /**
     * Replaces all rows with the given ones, has the ListView rebind, then recomputes the all-week
     * highlight from the new beans. The beans are added by reference, so later edits in the rows
     * change the caller's objects too.
     */
    public void addRecordList(List<RecordRowBean> list) {
        timeList.clear();
        timeList.addAll(list);
        timeAdapter.notifyDataSetChanged();
        showWeekAllStatus();
    }

    private void initView(Context context) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.record_time_set_window, null);
        addView(root);
        time_cancel_item = (TextView) root.findViewById(R.id.time_cancel_item);
        title_tv = (TextView) root.findViewById(R.id.title_tv);
        time_done_item = (TextView) root.findViewById(R.id.time_done_item);
        all_week_tv = (TextView) root.findViewById(R.id.all_week_tv);
        time_list_view = (ListView) root.findViewById(R.id.time_list_view);
        // Passing timeList itself rather than a copy is what makes getTimeList() and timeList the
        // same list.
        timeAdapter = new TimeAdapter(context, timeList);
        time_list_view.setAdapter(timeAdapter);
        time_cancel_item.setOnClickListener(this);
        time_done_item.setOnClickListener(this);
        all_week_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.time_cancel_item:
                if (recordTimeOnClicListener != null) {
                    recordTimeOnClicListener.cancel();
                }
                break;
            case R.id.time_done_item:
                // check() returns true when a row is invalid and has already shown its toast. The
                // done event is then dropped, so the listener never receives an inverted range.
                if (check()) {
                    return;
                }
                // Builds one inner array per row, in list order, with one object per TimeItemBean
                // in that row's item list. For a row whose list holds one item from 8:00 to 18:30,
                // the inner array holds a single object with starthour 8, startmin 0, endhour 18
                // and endmin 30.
                JSONArray timeArr = new JSONArray();
                for (int i = 0, j = timeList.size(); i < j; i++) {
                    JSONArray weekArray = new JSONArray();
                    for (int w = 0, l = timeList.get(i).getItemList().size(); w < l; w++) {
                        TimeItemBean coverItemBean = timeList.get(i).getItemList().get(w);
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("starthour", coverItemBean.getStarthour());
                            obj.put("endhour", coverItemBean.getEndhour());
                            obj.put("startmin", coverItemBean.getStartmin());
                            obj.put("endmin", coverItemBean.getEndmin());
                            weekArray.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    timeArr.put(weekArray);
                }
                LogUtil.printLog("timeArr == " + timeArr.toString());
                if (recordTimeOnClicListener != null) {
                    recordTimeOnClicListener.timeDone(timeList, timeArr.toString());
                }
                break;
        }
    }

    /**
     * Walks the adapter's rows in order and stops at the first whose end is before its start, with
     * a toast naming that row's day; an equal start and end passes. With start 10:30 and end 10:15
     * the hours tie and 30 > 15, so the method returns true.
     */
    private boolean check() {
        for (int i = 0, j = timeAdapter.getTimeList().size(); i < j; i++) {
            RecordRowBean bean = timeAdapter.getTimeList().get(i);
            int startHour = bean.getTimeItemBean().getStarthour();
            int startMin = bean.getTimeItemBean().getStartmin();
            int endHour = bean.getTimeItemBean().getEndhour();
            int endMin = bean.getTimeItemBean().getEndmin();
            if (startHour > endHour) { //时
                ToastUtils.showToast(context, getWeekStr(bean.getIndex()) + ":" + context.getResources().getString(R.string.end_less_start_toast));
                return true;
            } else if (startHour == endHour && startMin > endMin) { //分
                ToastUtils.showToast(context, getWeekStr(bean.getIndex()) + ":" + context.getResources().getString(R.string.end_less_start_toast));
                return true;
            }
        }
        return false;
    }

    /**
     * Binds each RecordRowBean to a recycled row view. Its list is the enclosing view's timeList,
     * so the watchers and click listeners it attaches edit the same beans that check() and onClick
     * read.
     */
    class TimeAdapter extends ArrayAdapter<RecordRowBean> {
        private List<RecordRowBean> list;
        private Context context;
        private LayoutInflater inflater;

        public TimeAdapter(Context context, List<RecordRowBean> list) {
            super(context, 0, list);
            this.list = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public List<RecordRowBean> getTimeList() {
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimeViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.record_time_set_item_item, null);
                viewHolder = new TimeViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TimeViewHolder) convertView.getTag();
            }
            final RecordRowBean bean = getItem(position);
            LogUtil.printLog(bean.getTimeItemBean().getStarthour() + ":" +
                    bean.getTimeItemBean().getStartmin() + " and end " +
                    bean.getTimeItemBean().getEndhour() + ":" +
                    bean.getTimeItemBean().getEndmin());
            viewHolder.week_tv.setText(getWeekStr(bean.getIndex()));
            // A reused row first drops the watchers of the row it showed before, so neither
            // setText nor typing writes into that row.
            EditText[] fields = {viewHolder.start_hour, viewHolder.start_min, viewHolder.end_hour, viewHolder.end_min};
            for (int i = 0; i < fields.length; i++) {
                fields[i].removeTextChangedListener(viewHolder.watchers[i]);
            }
            if (bean.getTimeItemBean() != null) {
                if (bean.getTimeItemBean().isSelected()) {
                    viewHolder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
                } else {
                    viewHolder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
                }
                viewHolder.start_hour.setText(CommonUtils.formatNum(bean.getTimeItemBean().getStarthour()));
                viewHolder.start_min.setText(CommonUtils.formatNum(bean.getTimeItemBean().getStartmin()));
                viewHolder.end_hour.setText(CommonUtils.formatNum(bean.getTimeItemBean().getEndhour()));
                viewHolder.end_min.setText(CommonUtils.formatNum(bean.getTimeItemBean().getEndmin()));
                // New watchers are attached only after the four setText calls, so the formatted
                // values shown here are not parsed back into the bean. Each watcher is also stored
                // in its holder slot, so the next rebind of this view can remove it.
                viewHolder.start_hour.addTextChangedListener(viewHolder.watchers[0] = new TimeTextWatcher(bean, R.id.start_hour, viewHolder));
                viewHolder.start_min.addTextChangedListener(viewHolder.watchers[1] = new TimeTextWatcher(bean, R.id.start_min, viewHolder));
                viewHolder.end_hour.addTextChangedListener(viewHolder.watchers[2] = new TimeTextWatcher(bean, R.id.end_hour, viewHolder));
                viewHolder.end_min.addTextChangedListener(viewHolder.watchers[3] = new TimeTextWatcher(bean, R.id.end_min, viewHolder));
                // The position captured here is looked up again at click time, so the listener
                // acts on whatever row is at that index when tapped.
                viewHolder.week_tv.setOnClickListener(new WeekClickListener(position));
            }
            return convertView;
        }

        // Toggles a day between the full-day range and an empty range
        class WeekClickListener implements View.OnClickListener {
            private int position;

            public WeekClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                final RecordRowBean rowBean = timeAdapter.getTimeList().get(position);
                LogUtil.printLog(rowBean.getTimeItemBean().getStarthour() + ":" +
                        rowBean.getTimeItemBean().getStartmin() + " and end " +
                        rowBean.getTimeItemBean().getEndhour() + ":" +
                        rowBean.getTimeItemBean().getEndmin());
                // The range written depends only on the bean's isSelected(): an unselected day
                // gets 0:00 to 23:59, a selected one 0:00 to 0:00.
                if (!rowBean.getTimeItemBean().isSelected()) {
                    LogUtil.printLog("++++++++++++++isSelected++++++++++ false");
                    rowBean.getTimeItemBean().setStarthour(0);
                    rowBean.getTimeItemBean().setStartmin(0);
                    rowBean.getTimeItemBean().setEndhour(23);
                    rowBean.getTimeItemBean().setEndmin(59);
                } else {
                    LogUtil.printLog("++++++++++++++isSelected++++++++++ true");
                    rowBean.getTimeItemBean().setStarthour(0);
                    rowBean.getTimeItemBean().setStartmin(0);
                    rowBean.getTimeItemBean().setEndhour(0);
                    rowBean.getTimeItemBean().setEndmin(0);
                }
                // Rebinding removes the old watchers before the new values are set, so this
                // programmatic change does not pass through TimeTextWatcher. The all-week
                // highlight is not recomputed here.
                timeAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Checks one field's text on every edit and copies it into the matching setter of the bean
         * it was created for; id picks which of the four fields it handles.
         */
        class TimeTextWatcher extends BaseTextWatcher {
            private RecordRowBean rowBean;
            private int id;
            private TimeViewHolder holder;

            public TimeTextWatcher(RecordRowBean rowBean, int id, TimeViewHolder holder) {
                this.rowBean = rowBean;
                this.id = id;
                this.holder = holder;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String txt = editable.toString();
                // An empty field is ignored rather than stored, so the bean keeps its last value.
                // This return also ends the extra callback that each setText("") below triggers.
                if (TextUtils.isEmpty(txt)) {
                    return;
                }
                if (id == R.id.start_hour) {
                    if (!CommonUtils.isNumeric(txt)) {
                        ToastUtils.showToast(context, "请输入数字0-9");
                        holder.start_hour.setText("");
                        return;
                    }
                    int start_h = Integer.parseInt(txt);
                    // An hour above 23 clears the field. Typing 2 then 5 first stores 2, then sees
                    // 25, clears the field and leaves the start hour at 2. Minute fields follow
                    // the same pattern with a limit of 59.
                    if (start_h > 23) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.hour_to_big_toast));
                        holder.start_hour.setText("");
                        return;
                    } else {
                        rowBean.getTimeItemBean().setStarthour(start_h);
                    }
                } else if (id == R.id.start_min) {
                    if (!CommonUtils.isNumeric(txt)) {
                        ToastUtils.showToast(context, "请输入数字0-9");
                        holder.start_min.setText("");
                        return;
                    }
                    int start_m = Integer.parseInt(txt);
                    if (start_m > 59) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.min_to_big_toast));
                        holder.start_min.setText("");
                        return;
                    } else {
                        rowBean.getTimeItemBean().setStartmin(start_m);
                    }
                } else if (id == R.id.end_hour) {
                    if (!CommonUtils.isNumeric(txt)) {
                        ToastUtils.showToast(context, "请输入数字0-9");
                        holder.end_hour.setText("");
                        return;
                    }
                    int end_h = Integer.parseInt(txt);
                    if (end_h > 23) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.hour_to_big_toast));
                        holder.end_hour.setText("");
                        return;
                    } else {
                        rowBean.getTimeItemBean().setEndhour(end_h);
                    }
                } else if (id == R.id.end_min) {
                    if (!CommonUtils.isNumeric(txt)) {
                        ToastUtils.showToast(context, "请输入数字0-9");
                        holder.end_min.setText("");
                        return;
                    }
                    int end_m = Integer.parseInt(txt);
                    if (end_m > 59) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.min_to_big_toast));
                        holder.end_min.setText("");
                        return;
                    } else {
                        rowBean.getTimeItemBean().setEndmin(end_m);
                    }
                }
            }
        }

        /**
         * Caches one row view's day label and four time fields, so getView does not search the
         * view tree on every bind.
         */
        class TimeViewHolder {
            TextView week_tv;
            EditText start_hour, start_min, end_hour, end_min;
            /**
             * Slots 0 to 3 hold the watchers for start hour, start minute, end hour and end
             * minute, in the same order as getView's fields array. A slot stays null until getView
             * first attaches a watcher there.
             */
            TimeTextWatcher[] watchers = new TimeTextWatcher[4];

            public TimeViewHolder(View root) {
                this.week_tv = (TextView) root.findViewById(R.id.week_tv);
                this.start_hour = (EditText) root.findViewById(R.id.start_hour);
                this.start_min = (EditText) root.findViewById(R.id.start_min);
                this.end_hour = (EditText) root.findViewById(R.id.end_hour);
                this.end_min = (EditText) root.findViewById(R.id.end_min);
            }
        }

    }

    /**
     * Gives the all-week label the selected background only when every row's TimeItemBean reports
     * isSelected(). An empty list counts as all selected, because the loop never clears isAll.
     */
    private void showWeekAllStatus() {
        boolean isAll = true;
        for (int i = 0, j = timeAdapter.getTimeList().size(); i < j; i++) {
            RecordRowBean bean = timeList.get(i);
            if (!bean.getTimeItemBean().isSelected()) {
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

    public interface OnRecordTimeOnClicListener {
        void cancel();

        void timeDone(List<RecordRowBean> list, String timeZoneStr);
    }

    /**
     * Maps a row index to the day name in the week_zh_lable array; the index must fall inside that
     * array, or the lookup throws.
     */
    private String getWeekStr(int index) {
        return context.getResources().getStringArray(R.array.week_zh_lable)[index];
    }
}
