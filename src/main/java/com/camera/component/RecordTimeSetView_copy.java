/*
 * Shows a pop-up panel in which each day of the week gets a start and end time, edited straight
 * inside the RecordRowBean rows a caller passes in. addRecordList fills the list shared by the
 * view and its RecyclerView adapter. The adapter binds each row's day label and four hour/minute
 * fields, and its text watchers write valid typed values back into the row's time item. The day
 * label and the all-week toggle overwrite the times with whole-day or empty ranges. The done
 * button checks every row's start against its end, builds a JSON array per row and passes both to
 * the listener; cancel only calls the listener.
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

public class RecordTimeSetView_copy extends FrameLayout implements View.OnClickListener{
	/**
	 * The same list object is handed to TimeAdapter in initView, so filling it in place and
	 * notifying the adapter is enough to refresh the rows.
	 */
	private List<RecordRowBean> timeList = new ArrayList<>();
	private RecyclerView time_list_view;
	private TextView time_done_item;//完成
	private TextView time_cancel_item;//取消
	private TextView all_week_tv;
	private TimeAdapter timeAdapter;
	private Context context;
	/**
	 * Tracks which way the next all-week click goes; showWeekAllStatus resets it from the rows
	 * each time data is added.
	 */
	private boolean isSelectedAll = true;
	private OnRecordTimeOnClicListener recordTimeOnClicListener;
	private TextView title_tv;
	
	/**
	 * 
	 * @Describle: 回调
	 */
	public interface OnRecordTimeOnClicListener {
		/**
		 * Receives the edited beans themselves and a JSON string holding one array per row, built
		 * in onClick.
		 */
		void timeDone(List<RecordRowBean> recordList,String timeArr);

		void cancel();
	}

	/**
	 * 
	 * @param context
	 */
	public RecordTimeSetView_copy(Context context) {
		super(context);
		initView(context);
	}


	/**
	 * 
	 * @param context
	 * @param attrs
	 */
	public RecordTimeSetView_copy(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public RecordTimeSetView_copy(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}
	
	/**
	 * 
	 * @Describle:
	 * @param recordTimeOnClicListener
	 */
	public void setRecordTimeOnClicListener(OnRecordTimeOnClicListener recordTimeOnClicListener) {
		this.recordTimeOnClicListener = recordTimeOnClicListener;
	}

	/**
	 * 
	 * @Describle:添加数据
	 * @param list
	 */
	public void addRecordList(List<RecordRowBean> list) {
		// The list is cleared and refilled rather than replaced, because the adapter holds this
		// same list object.
		timeList.clear();
		timeList.addAll(list);
		timeAdapter.notifyDataSetChanged();
		// Must run after the list is filled, since it reads every row to decide the all-week
		// state.
		showWeekAllStatus();
	}


	//innerclass
	class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder>{
		private List<RecordRowBean> timeList;//列表数据
		private Context context;
		private LayoutInflater inflater;

		public TimeAdapter(Context context, List<RecordRowBean> timeList){
			this.timeList = timeList;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}


		public List<RecordRowBean> getTimeList() {
			return timeList;
		}

		@Override
		public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.record_time_set_item_item, parent,false);
			return new TimeViewHolder(view);
		}

		@Override
		public void onBindViewHolder(TimeViewHolder holder, int position) {
			// Each row needs a time item except where the null check below skips it; the all-week
			// toggle, check() and showWeekAllStatus dereference it without a check.
			RecordRowBean bean = timeList.get(position);
			holder.week_tv.setText(getWeekStr(bean.getIndex()));

			// A recycled holder first drops the watchers of the row it showed before, so neither
			// setText nor typing writes into that row. A row without a time item gets only its day
			// label, no times, background or listeners.
			EditText[] fields = {holder.start_hour, holder.start_min, holder.end_hour, holder.end_min};
			for (int i = 0; i < fields.length; i++) {
				fields[i].removeTextChangedListener(holder.watchers[i]);
			}
			if (bean.getTimeItemBean() != null) {
				if (bean.getTimeItemBean().isSelected()) {
					holder.week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
				} else {
					holder.week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
				}

				// The text is set before the new watchers are attached, so filling the fields does
				// not run validation or write back into the bean.
				holder.start_hour.setText(CommonUtils.formatNum(bean.getTimeItemBean()
						.getStarthour()));
				holder.start_min.setText(CommonUtils.formatNum(bean.getTimeItemBean()
						.getStartmin()));
				holder.end_hour.setText(CommonUtils.formatNum(bean.getTimeItemBean()
						.getEndhour()));
				holder.end_min.setText(CommonUtils.formatNum(bean.getTimeItemBean()
						.getEndmin()));
				holder.start_hour.addTextChangedListener(holder.watchers[0] = new TimeTextWatcher(bean,
						R.id.start_hour, holder));
				holder.start_min.addTextChangedListener(holder.watchers[1] = new TimeTextWatcher(bean,
						R.id.start_min, holder));
				holder.end_hour.addTextChangedListener(holder.watchers[2] = new TimeTextWatcher(bean,
						R.id.end_hour, holder));
				holder.end_min.addTextChangedListener(holder.watchers[3] = new TimeTextWatcher(bean,
						R.id.end_min, holder));
				// A new listener is created on every bind so it always holds the bean of the row
				// currently shown.
				holder.week_tv.setOnClickListener(new WeekClickListener(bean));
			}
		}

		@Override
		public int getItemCount() {
			return timeList.size();
		}

		/**
		 * InnerClass
		 */
		class TimeViewHolder extends RecyclerView.ViewHolder {
			TextView week_tv;
			EditText start_hour;
			EditText start_min;
			EditText end_hour;
			EditText end_min;
			/**
			 * Holds the watchers in field order (start hour, start minute, end hour, end minute)
			 * so the next bind can detach exactly these.
			 */
			TimeTextWatcher[] watchers = new TimeTextWatcher[4];

			public TimeViewHolder(View itemView) {
				super(itemView);
				week_tv = (TextView) itemView.findViewById(R.id.week_tv);
				start_hour = (EditText) itemView.findViewById(R.id.start_hour);
				start_min = (EditText) itemView.findViewById(R.id.start_min);
				end_hour = (EditText) itemView.findViewById(R.id.end_hour);
				end_min = (EditText) itemView.findViewById(R.id.end_min);
			}
		}

		/**
		 * Validates the typed hour/minute and stores it in the row's time item.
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
			public void afterTextChanged(Editable s) {
				// An empty field is ignored, so the bean keeps its last value; this also stops the
				// setText("") calls below from running the checks again.
				String charStr = s.toString();
				if(TextUtils.isEmpty(charStr)){
					return;
				}
				if (id == R.id.start_hour) {
					if(!CommonUtils.isNumeric(charStr)){
						ToastUtils.showToast(context,"请输入数字0-9");
						holder.start_hour.setText("");
						return;
					}
					// Range is checked after parsing: for example "24" in an hour field or "60" in
					// a minute field shows a toast and clears the field, leaving the stored value
					// as it was.
					int hour = Integer.parseInt(charStr);
					if(hour > 23){
						ToastUtils.showToast(context,context.getResources().getString(R.string.hour_to_big_toast));
						holder.start_hour.setText("");
						return;
					}
					// Stores into the row's own time item, so the value the done button reads is
					// whatever was last accepted here.
					rowBean.getTimeItemBean().setStarthour(hour);
				} else if (id == R.id.start_min) {
					if(!CommonUtils.isNumeric(charStr)){
						ToastUtils.showToast(context,"请输入数字0-9");
						holder.start_min.setText("");
						return;
					}
					int min = Integer.parseInt(charStr);
					if(min > 59){
						ToastUtils.showToast(context,context.getResources().getString(R.string.min_to_big_toast));
						holder.start_min.setText("");
						return;
					}
					rowBean.getTimeItemBean().setStartmin(min);
				} else if (id == R.id.end_hour) {
					if(!CommonUtils.isNumeric(charStr)){
						ToastUtils.showToast(context,"请输入数字0-9");
						holder.end_hour.setText("");
						return;
					}
					int hour = Integer.parseInt(charStr);
					if(hour > 23){
						ToastUtils.showToast(context,context.getResources().getString(R.string.hour_to_big_toast));
						holder.end_hour.setText("");
						return;
					}
					rowBean.getTimeItemBean().setEndhour(hour);
				} else if (id == R.id.end_min) {
					if(!CommonUtils.isNumeric(charStr)){
						ToastUtils.showToast(context,"请输入数字0-9");
						holder.end_min.setText("");
						return;
					}
					int min = Integer.parseInt(charStr);
					if(min > 59){
						ToastUtils.showToast(context,context.getResources().getString(R.string.min_to_big_toast));
						holder.end_min.setText("");
						return;
					}
					rowBean.getTimeItemBean().setEndmin(min);
				}
			}
		}

		/**
		 * InnerClass
		 */
		class WeekClickListener implements OnClickListener{
			private RecordRowBean rowBean;

			public WeekClickListener(RecordRowBean rowBean) {
				this.rowBean = rowBean;
				LogUtil.printLog("index == " + rowBean.getIndex());
				// Logs the row's current range when the listener is created, which needs the time
				// item to be non-null.
				LogUtil.printLog(rowBean.getTimeItemBean().getStarthour()+":"+
						rowBean.getTimeItemBean().getStartmin()+" and end "+rowBean.getTimeItemBean().getEndhour()+
						":"+rowBean.getTimeItemBean().getEndmin());
			}
			@Override
			public void onClick(View v) {
				LogUtil.printLog(rowBean.getTimeItemBean().getStarthour()+":"+
						rowBean.getTimeItemBean().getStartmin()+" and end "+rowBean.getTimeItemBean().getEndhour()+
						":"+rowBean.getTimeItemBean().getEndmin());
				// Clicking a day not yet selected sets it to 00:00–23:59; clicking a selected day
				// sets it to 00:00–00:00. The code sets only the times and never calls a selected
				// setter.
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
				// Rebinding all rows redraws the label background from isSelected and writes the
				// new times into the fields.
				timeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化布局文件
	 * @param context
	 */
	private void initView(Context context) {
		this.context = context;
		// Inflating with a null parent means layout attributes on the layout's root are ignored;
		// the view is then added to this FrameLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.record_time_set_window,null);
		addView(view);
		time_cancel_item = (TextView) view.findViewById(R.id.time_cancel_item);
		title_tv = (TextView) view.findViewById(R.id.title_tv);
		time_done_item = (TextView) view.findViewById(R.id.time_done_item);
		all_week_tv = (TextView) view.findViewById(R.id.all_week_tv);
		time_list_view = (RecyclerView) view.findViewById(R.id.time_list_view);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		time_list_view.setLayoutManager(linearLayoutManager);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// The adapter takes the view's own list, which ties addRecordList to what the list shows.
		timeAdapter = new TimeAdapter(context, timeList);
		time_list_view.setAdapter(timeAdapter);
		
		//设置监听事件
		time_cancel_item.setOnClickListener(this);
		time_done_item.setOnClickListener(this);
		all_week_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.time_cancel_item) {
			if (recordTimeOnClicListener != null) {
				recordTimeOnClicListener.cancel();
			}

		} else if (v.getId() == R.id.time_done_item) {
			// check() returns true when a row is invalid; it has already shown the toast, so the
			// click just stops here.
			if(check()){
				return;
			}
			
			JSONArray timeJsonArr = new JSONArray();
			int timeCount = timeList.size();
			for(int i=0;i<timeCount;i++){
				JSONArray timeArr = new JSONArray();
				// The JSON comes from each row's item list, not from getTimeItemBean, which
				// check() uses. A row with one item 8:30–17:00 gives
				// [{"starthour":8,"endhour":17,"startmin":30,"endmin":0}].
				int itemCount = timeList.get(i).getItemList().size();
				for(int j=0;j<itemCount;j++){
					TimeItemBean bean = (TimeItemBean) (timeList.get(i).getItemList().get(j));
					JSONObject obj = new JSONObject();
					try {
						obj.put("starthour", bean.getStarthour());
						obj.put("endhour", bean.getEndhour());
						obj.put("startmin", bean.getStartmin());
						obj.put("endmin", bean.getEndmin());
						timeArr.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				timeJsonArr.put(timeArr);
			}
			LogUtil.printLog("timeArr == "+timeJsonArr.toString());

			if (recordTimeOnClicListener != null) {
				recordTimeOnClicListener.timeDone(timeList,timeJsonArr.toString());
			}

		} else if(v.getId() == R.id.all_week_tv){
			LogUtil.printLog("isSelectedAll==========="+isSelectedAll);
			int listCount = timeList.size();
			// When everything counts as selected, every row is cleared to 00:00–00:00; otherwise
			// every row becomes 00:00–23:59. The flag and background flip at the same time.
			if(this.isSelectedAll){
				this.isSelectedAll = false;
				all_week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);

				for (int i = 0; i < listCount;i++){
					RecordRowBean bean = timeAdapter.getTimeList().get(i);
					bean.getTimeItemBean().setStarthour(0);
					bean.getTimeItemBean().setStartmin(0);
					bean.getTimeItemBean().setEndhour(0);
					bean.getTimeItemBean().setEndmin(0);
				}
			}else{
				this.isSelectedAll = true;
				all_week_tv.setBackgroundResource(R.drawable.record_week_select_bg);

				for (int i = 0; i < listCount;i++){
					RecordRowBean bean = timeAdapter.getTimeList().get(i);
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
	 * Returns true at the first row whose start comes after its end. Hours are compared first and
	 * minutes only when the hours match: 10:30–10:15 fails, 09:50–10:00 passes, and equal times
	 * such as 00:00–00:00 pass.
	 */
	private boolean check(){
		int length = timeAdapter.getTimeList().size();
		for(int i=0;i<length;i++){
			RecordRowBean timeRowBean = timeAdapter.getTimeList().get(i);
			int startHour = timeRowBean.getTimeItemBean().getStarthour();
			int startMin = timeRowBean.getTimeItemBean().getStartmin();
			int endHour = timeRowBean.getTimeItemBean().getEndhour();
			int endMin = timeRowBean.getTimeItemBean().getEndmin();
			if(startHour > endHour){
				// The toast begins with the day name so the user can tell which row to fix.
				ToastUtils.showToast(context,getWeekStr(timeRowBean.getIndex())+":"+
						context.getResources().getString(R.string.end_less_start_toast));
				return true;
			} else if(startHour == endHour){
				if(startMin > endMin){
					ToastUtils.showToast(context,getWeekStr(timeRowBean.getIndex())+":"+
							context.getResources().getString(R.string.end_less_start_toast));
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Marks the all-week toggle as selected only when every day is selected.
	 */
	private void showWeekAllStatus(){
		// Starts true, so an empty list also counts as all selected.
		boolean isAll = true;
		int listCount = timeAdapter.getTimeList().size();
		for (int i = 0; i < listCount;i++){
			RecordRowBean rowBean = timeList.get(i);
			if(!rowBean.getTimeItemBean().isSelected()){
				isAll = false;
			}
		}
		LogUtil.printLog("isAll--------------"+isAll);
		if(isAll){
			all_week_tv.setBackgroundResource(R.drawable.record_week_select_bg);
		}else{
			all_week_tv.setBackgroundResource(R.drawable.record_time_set_title_bg);
		}
		
		// Syncing the flag makes the next all-week click go the opposite way from what the rows
		// show now.
		isSelectedAll = isAll;
	}
	
	/**
	 * 
	 * @param index
	 * @return
	 */
	private String getWeekStr(int index){
		// Index is a position in the week_zh_lable array; a value outside it throws
		// ArrayIndexOutOfBoundsException.
		return context.getResources().getStringArray(R.array.week_zh_lable)[index];
	}
}
