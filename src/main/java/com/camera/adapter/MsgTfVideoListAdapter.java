/*
 * Shows recorded video entries in a RecyclerView: each row gets the day, month and HH:mm of the
 * bean's timestamp, read as seconds. It also gets a status text that is either a label for the
 * video type or a download percentage with a cancel button. Each bind stores the row's status text
 * and cancel button in the bean and tags the text view with that bean, so showLoadingProgress can
 * later update a download in place without a rebind. Download progress lives in the bean's pos
 * field: 0 means idle, and once pos reaches the video size showLoadingProgress resets it and
 * rebinds every row. Taps on the image and on the cancel button go to the OnTfClickListener.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretia.camManager.MessageBean;
import com.camera.utils.CommonUtils;
import com.camera.utils.MsgImageLoader;
import com.wiseecamera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * 录像布局Adapter
 */
public class MsgTfVideoListAdapter extends RecyclerView.Adapter<MsgTfVideoListAdapter.MsgLocalViewHolder>{
		
	private Context mContext;
	private List<MessageBean> mDatas;
	private SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	private LayoutInflater inflater;
	private MsgImageLoader imageLoader;
	private OnTfClickListener onTfClickListener;
	
	public MsgTfVideoListAdapter(Context context,List<MessageBean> datas,OnTfClickListener onTfClickListener) {
		mContext = context;
		mDatas = datas;
		inflater = LayoutInflater.from(mContext);
		imageLoader = MsgImageLoader.getInstance();
		this.onTfClickListener = onTfClickListener;
	}
	
	 // 创建ViewHolder
    @Override
    public MsgLocalViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) 
    {
        View itemView = inflater.inflate(R.layout.msg_tf_list_item,viewGroup, false);
        MsgLocalViewHolder viewHolder = new MsgLocalViewHolder(itemView);
        return viewHolder;
    } 
	 // 设置值
    @Override
    public void onBindViewHolder(MsgLocalViewHolder viewHolder, int position)
    {
        MessageBean msgBean = mDatas.get(position);
        // The header block is never shown in this list.
        viewHolder.time_view.setVisibility(View.GONE);
        // getTime is taken as seconds, and the 1000L factor makes the product a long in
        // milliseconds. For example, 86400 becomes 86400000 ms, which in UTC is 00:00 on day 02 of
        // month 01.
        String time = format.format(new Date(msgBean.getTime()*1000L));
        String day = dayFormat.format(new Date(msgBean.getTime()*1000L));
        String month= monthFormat.format(new Date(msgBean.getTime()*1000L));
        viewHolder.time2_item.setText(time);
        viewHolder.time_item.setText(day);
        // Month number followed by a localized month suffix from resources.
        viewHolder.time1_item.setText(month+mContext.getResources().getString(R.string.msg_tf_month));
        
        
        // The bean keeps this row's views so showLoadingProgress can update the progress without a
        // rebind. They point to whichever row most recently bound this bean; the tag tells which
        // bean the row shows now.
        msgBean.download_item=viewHolder.download_item;
        msgBean.cancel_download_btn=viewHolder.cancel_download_btn;
        viewHolder.download_item.setTag(msgBean);
        // A pos of 0 means no download is running, so the row shows a label picked by video type
        // and hides the cancel button. Types 5, 7, 8, 9, 10 and 3 each have their own string, and
        // every other type gets the generic one.
        if(msgBean.getPos() == 0){
        	if(msgBean.getVideoType() ==5){
        		viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_montion));
        	}else if(msgBean.getVideoType() ==7){
        		viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_audio));
        	}else if(msgBean.getVideoType() ==8){
        		viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_pir));
        	}else if(msgBean.getVideoType() ==9){
        		viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_433));
        	}else if(msgBean.getVideoType() ==10){
        		viewHolder.download_item.setText(mContext.getResources().getString(R.string.record_alarm_doorbell));
        	}else if(msgBean.getVideoType() ==3){
        		viewHolder.download_item.setText(mContext.getResources().getString(R.string.type_alarm_video));
        	}else{
        		viewHolder.download_item.setText(mContext.getResources().getString(R.string.type_tf_video));
        	}
        	viewHolder.cancel_download_btn.setVisibility(View.GONE);
        }else{
        	// A running download shows the percentage that CommonUtils computes from pos and video
        	// size, with a literal % appended after the formatted resource string, plus the cancel
        	// button.
        	int precent =CommonUtils.getPrecent(msgBean.getPos(),msgBean.getVideoSize());
			String currentInfo = String.format(mContext.getResources().getString(R.string.common_downloading), precent);
			viewHolder.download_item.setText(currentInfo+"%");
			viewHolder.cancel_download_btn.setVisibility(View.VISIBLE);
        }
        // Listeners capture this bind's bean and position. The cancel listener only reports to the
        // callback and leaves pos and the views to the caller.
        viewHolder.img_item.setOnClickListener(new OnClickTfListener(msgBean, position));
        viewHolder.cancel_download_btn.setOnClickListener(new OnClickCancelListener(msgBean,position));
    } 
    //显示加载
    public void showLoadingProgress(MessageBean mBean){
    	// Called with a bean whose pos has advanced; it refreshes only the views that bean last
    	// bound.
    	int precent =CommonUtils.getPrecent(mBean.getPos(),mBean.getVideoSize());
		String currentInfo = String.format(mContext.getResources().getString(R.string.common_downloading), precent);
		// A row recycled for another bean is left alone; this bean's next bind shows its progress.
		boolean shown = mBean.download_item.getTag() == mBean;
		if(shown){
			mBean.download_item.setText(currentInfo+"%");
		}
		// Completion is pos reaching or passing the size, for example pos 2048 with size 2048. pos
		// is reset to 0 before notifyDataSetChanged, so the rebind takes the pos-0 branch and
		// shows the type label again instead of a percentage.
		if(mBean.getPos() >= mBean.getVideoSize()){
			if(shown){
				mBean.cancel_download_btn.setVisibility(View.GONE);
			}
			mBean.setPos(0);
			notifyDataSetChanged();//直接刷新
		}else if(shown){
			// Still downloading: a row bound while pos was 0 has its cancel button hidden, so it
			// is shown here once progress moves.
			mBean.cancel_download_btn.setVisibility(View.VISIBLE);
		}
    }
    // 获取数据的数量
    @Override
    public int getItemCount() {
        return mDatas.size();
    } 
    
  //自定义的ViewHolder，持有每个Item的的所有界面元素
    class MsgLocalViewHolder extends RecyclerView.ViewHolder
    {
    	LinearLayout time_view;
    	TextView date_item,time_item,time1_item,time2_item;
    	View img_item;
    	ImageView snapshot_bg;
    	TextView download_item;
    	Button cancel_download_btn;
    	View item_view;
    	
        public MsgLocalViewHolder(View view)
        {
            super(view);
            time_view = (LinearLayout) view.findViewById(R.id.time_view);
            date_item = (TextView) view.findViewById(R.id.date_item);
            time_item = (TextView) view.findViewById(R.id.time_item);
            time1_item = (TextView) view.findViewById(R.id.time1_item);
            time2_item = (TextView) view.findViewById(R.id.time2_item);
            img_item = view.findViewById(R.id.img_item);
            snapshot_bg = (ImageView) view.findViewById(R.id.snapshot_bg);
            item_view= (View) view.findViewById(R.id.item_view);
            download_item = (TextView) view.findViewById(R.id.download_item);
            cancel_download_btn = (Button) view.findViewById(R.id.cancel_download_btn);
        }
    }
    
    //--------------------------监听 ---------------------------
   //录像监听
	private class OnClickTfListener implements View.OnClickListener {
		MessageBean msgBean;
		int position;
		
		public OnClickTfListener(MessageBean msgBean, int position) {
			super();
			this.msgBean = msgBean;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(onTfClickListener!=null){
				onTfClickListener.onItemClick(msgBean, position);
			}
		}
	}
    
  //取消监听
	private class OnClickCancelListener implements View.OnClickListener {
		MessageBean msgBean;
		int position;
		
		public  OnClickCancelListener(MessageBean msgBean, int position) {
			super();
			this.msgBean = msgBean;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(onTfClickListener!=null){
				onTfClickListener.onCancelDownload(msgBean,position);
			}
		}
	}
	
    //---------------------回调--------------------------	
	public interface OnTfClickListener {
		/**
		 * onItemClick comes from a tap on the row's image view; onCancelDownload comes from the
		 * cancel button, which is only visible while pos is not 0.
		 */
		public void onItemClick(MessageBean msgBean,int position);
		public void onCancelDownload(MessageBean msgBean,int position);
	}
}
