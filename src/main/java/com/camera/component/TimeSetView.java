/*
 * Shows a RecyclerView of weekly time rows, one per RecordRowBean, each with a weekday label and
 * its start and end times. The view and its TimeSetAdapter share one list object. addTimeList
 * refills it in place and notifies the adapter, and getTimeList hands out that same object.
 * Tapping any row opens RecordTimeSetView in an AlertDialog on copies of all rows. Its Done feeds
 * the edited rows back through addTimeList, and its Cancel only closes the dialog. Every
 * constructor runs initView first, because the other methods rely on the adapter it creates.
 */
package com.camera.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.camera.bean.RecordRowBean;
import com.camera.bean.TimeItemBean;
import com.camera.utils.CommonUtils;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a vertical list of weekly time rows inflated from time_set_view; the list is replaced
 * through addTimeList.
 */
public class TimeSetView extends FrameLayout {

    /**
     * Kept for the dialog in editTimeList and for the weekday labels in getWeekZhStr, both of
     * which run after construction.
     */
    private Context context;
    private RecyclerView time_set_list_view;
    private TimeSetAdapter timeSetAdapter;
    /**
     * The one list object the adapter also holds; it is only cleared and refilled, never
     * reassigned.
     */
    private List<RecordRowBean> timeList = new ArrayList<>();

    public TimeSetView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public TimeSetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimeSetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Copies into the same list object the adapter holds, so the adapter sees the new rows.
     * Assigning a new list to timeList would leave the adapter showing the old one. Passing an
     * empty list clears the view.
     */
    public void addTimeList(@NonNull List<RecordRowBean> list) {
        // Passing the object getTimeList returns leaves the view empty, since clear runs on that
        // same object before addAll reads it.
        timeList.clear();
        timeList.addAll(list);
        // A full refresh: every row rebinds, whatever changed.
        timeSetAdapter.notifyDataSetChanged();
    }

    /**
     * The rows shown, the same list object addTimeList fills.
     */
    public List<RecordRowBean> getTimeList() {
        // Changes made through this reference reach the screen only when something rebinds the
        // list, because only addTimeList notifies the adapter.
        return timeList;
    }

    /**
     * Opens RecordTimeSetView in a dialog on copies of the rows, so that Cancel or a refused Done
     * leaves the rows as they were; its Done, once its check passes, shows the edited rows.
     */
    private void editTimeList() {
        RecordTimeSetView editor = new RecordTimeSetView(context);
        List<RecordRowBean> rows = new ArrayList<>();
        for (RecordRowBean row : timeList) {
            // Each copy keeps the row's index, so the weekday label stays the same after Done.
            RecordRowBean copy = new RecordRowBean(row.getIndex());
            for (TimeItemBean item : row.getItemList()) {
                // Items are renumbered from zero by the copy's growing list size, so a row with
                // two items gets indices 0 and 1 whatever the source indices were.
                copy.addItem(new TimeItemBean(copy.getItemList().size(), item.getStarthour(), item.getEndhour(), item.getStartmin(), item.getEndmin()));
            }
            rows.add(copy);
        }
        editor.addRecordList(rows);
        // show() both builds and displays the dialog; the reference is final so the listener below
        // can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(editor).show();
        editor.setRecordTimeOnClicListener(new RecordTimeSetView.OnRecordTimeOnClicListener() {
            @Override
            public void cancel() {
                dialog.dismiss();
            }

            @Override
            public void timeDone(List<RecordRowBean> records, String timeArr) {
                // records replaces every row, so the shown list ends up exactly as the editor left
                // it.
                addTimeList(records);
                dialog.dismiss();
            }
        });
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with no parent, so the root's layout attributes are ignored and addView gives
        // it default FrameLayout params.
        View view = LayoutInflater.from(context).inflate(R.layout.time_set_view, null);
        addView(view);
        // The layout must hold a RecyclerView with this id, or the calls below fail on a null
        // view.
        time_set_list_view = (RecyclerView) view.findViewById(R.id.time_set_list_view);
        LinearLayoutManager recycleLayout = new LinearLayoutManager(context);
        time_set_list_view.setLayoutManager(recycleLayout);
        recycleLayout.setOrientation(LinearLayoutManager.VERTICAL);

        // timeList is a field initializer, which runs before the constructor calls initView, so it
        // is never null here.
        timeSetAdapter = new TimeSetAdapter(context, timeList);
        time_set_list_view.setAdapter(timeSetAdapter);
    }

    /*Adapter*/
    class TimeSetAdapter extends RecyclerView.Adapter<TimeSetViewHolder> {

        private Context context;
        /**
         * The same object as the outer timeList, so rows that addTimeList puts in show up here.
         */
        private List<RecordRowBean> timeList;
        private LayoutInflater inflater;

        public TimeSetAdapter(Context context, List<RecordRowBean> list) {
            this.timeList = list;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public List<RecordRowBean> getTimeList() {
            return timeList;
        }

        @Override
        public TimeSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the item layout's own layout
            // params take effect and the RecyclerView attaches the view itself.
            View view = inflater.inflate(R.layout.time_set_item_item, parent, false);
            return new TimeSetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TimeSetViewHolder holder, int position) {
            // The row index picks the weekday label, and the times display as hour and minute
            // joined by " : ".
            RecordRowBean item = timeList.get(position);
            holder.week_cn_tv.setText(getWeekZhStr(item.getIndex()));
            holder.start_time.setText(CommonUtils.formatNum(item.getTimeItemBean().getStarthour()) +
                    " : " + CommonUtils.formatNum(item.getTimeItemBean().getStartmin()));
            holder.end_time.setText(CommonUtils.formatNum(item.getTimeItemBean().getEndhour()) +
                    " : " + CommonUtils.formatNum(item.getTimeItemBean().getEndmin()));
            // Set on every bind, replacing the listener a recycled holder had; any row opens the
            // editor on the whole list, not just on itself.
            holder.time_set_layout.setOnClickListener(v -> editTimeList());
        }

        @Override
        public int getItemCount() {
            return timeList.size();
        }
    }

    /*ViewHolder*/
    class TimeSetViewHolder extends RecyclerView.ViewHolder {

        View time_set_layout;
        TextView week_cn_tv;
        TextView start_time;
        TextView end_time;

        public TimeSetViewHolder(View itemView) {
            super(itemView);
            time_set_layout = itemView.findViewById(R.id.time_set_layout);
            week_cn_tv = (TextView) itemView.findViewById(R.id.week_cn_tv);
            start_time = (TextView) itemView.findViewById(R.id.start_time);
            end_time = (TextView) itemView.findViewById(R.id.end_time);
        }
    }

    /**
     * The index is used directly as the array position, so a value outside the week_zh_lable array
     * throws ArrayIndexOutOfBoundsException. The array is read again on every bind.
     */
    private String getWeekZhStr(int index) {
        return context.getResources().getStringArray(R.array.week_zh_lable)[index];
    }
}
