/*
 * Shows picture messages in a RecyclerView, one inflated row per MessageBean in the list passed
 * in. Each row has its loaded image, an HH:mm time, and a date header that is hidden when the bean
 * has no date. A shared isDelete flag puts every row into selection mode: a long press sets it,
 * marks that bean selected and rebinds all rows so their checkboxes appear. Checkbox changes are
 * written straight into each bean's selected flag, so the bean list itself holds the selection.
 * Taps and long presses are passed on to the OnPictureClickListener given to the constructor, when
 * it is not null.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * 图片布局Adapter
 */
public class MsgPictureListAdapter extends RecyclerView.Adapter<MsgPictureListAdapter.MsgPicViewHolder>{
		
	private Context mContext;
	/**
	 * Held by reference: getItemCount and onBindViewHolder read it on every call, so a caller that
	 * changes the list must notify the adapter.
	 */
	private List<MessageBean> mDatas;
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	private LayoutInflater inflater;
	private MsgImageLoader imageLoader;
	private OnPictureClickListener onPictureClickListener;
	/**
	 * When true, every bound row shows its checkbox. It is read only in onBindViewHolder, so a
	 * change takes effect on the next bind.
	 */
	private boolean isDelete = false;
	
	public MsgPictureListAdapter(Context context,List<MessageBean> datas,OnPictureClickListener OnPictureListener) {
		mContext = context;
		mDatas = datas;
		inflater = LayoutInflater.from(mContext);
		imageLoader = MsgImageLoader.getInstance();
		this.onPictureClickListener = OnPictureListener;
	}
	
	/**
	 * Only sets the flag and rebinds nothing, so the caller has to refresh the adapter for
	 * checkboxes to appear or disappear.
	 */
	public void setDelete(boolean state) {
		this.isDelete = state;
	}
	 // 创建ViewHolder
    @Override
    public MsgPicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) 
    {
        View itemView = inflater.inflate(R.layout.msg_picture_list_item,viewGroup, false);
        MsgPicViewHolder viewHolder = new MsgPicViewHolder(itemView);
        return viewHolder;
    } 
	 // 设置值
    @Override
    public void onBindViewHolder(MsgPicViewHolder viewHolder, int position)
    {
        MessageBean msgBean = mDatas.get(position);
        // An empty or null date hides the whole header block, so only beans carrying a date show a
        // header.
        if(TextUtils.isEmpty(msgBean.getDate())){
        	viewHolder.time_view.setVisibility(View.GONE);
        }else{
        	viewHolder.time_view.setVisibility(View.VISIBLE);
        }
        
        if(isDelete){
        	viewHolder.selected_cb.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.selected_cb.setVisibility(View.GONE);
        }
        viewHolder.date_item.setText(msgBean.getDate());
        imageLoader.loadImage(msgBean.getLocalPath(),viewHolder.img_item);
        // getTime is used directly as milliseconds and formatted in the device's default time
        // zone; for example, 3600000 gives 01:00 in UTC.
        String time = format.format(new Date(msgBean.getTime()));
        viewHolder.time_item.setText(time);
        // Listeners are created on every bind so they hold this bind's bean and position, and a
        // recycled row never keeps the previous item's.
        viewHolder.img_item.setOnClickListener(new OnClickPictureListener(msgBean, position));
        viewHolder.img_item.setOnLongClickListener(new LongClickListener(msgBean, position));
        // Both the image and the whole row start selection mode on a long press.
        viewHolder.item_view.setOnLongClickListener(new LongClickListener(msgBean, position));
        // 先移除复用视图上的旧监听，避免改动上一个条目的选中状态
        viewHolder.selected_cb.setOnCheckedChangeListener(null);
        viewHolder.selected_cb.setChecked(msgBean.isSelected());
        // Attached only after setChecked, so restoring the saved state does not write back into
        // the bean.
        viewHolder.selected_cb.setOnCheckedChangeListener(new OnCheckListener(msgBean));
    } 
    
    // 获取数据的数量
    @Override
    public int getItemCount() {
        return mDatas.size();
    } 
    
  //自定义的ViewHolder，持有每个Item的的所有界面元素
    class MsgPicViewHolder extends RecyclerView.ViewHolder
    {
    	LinearLayout time_view;
    	TextView date_item,time_item;
    	LinearLayout img_item;
    	View item_view;
    	CheckBox selected_cb;
    	
        public MsgPicViewHolder(View view)
        {
            super(view);
            time_view = (LinearLayout) view.findViewById(R.id.time_view);
            date_item = (TextView) view.findViewById(R.id.date_item);
            time_item = (TextView) view.findViewById(R.id.time_item);
            img_item = (LinearLayout) view.findViewById(R.id.img_item);
            item_view= (View) view.findViewById(R.id.item_view);
            selected_cb=(CheckBox) view.findViewById(R.id.selected_cb);
        }
    }
    
  //---------------------------监听----------------------
    private class OnClickPictureListener implements View.OnClickListener {
    	MessageBean msgBean;
    	int position;
	    // 构造函数
	    public OnClickPictureListener(MessageBean msgBean,int position) {
	        this.msgBean = msgBean;
	        this.position = position;
	    }
		@Override
		public void onClick(View v) {
			if(onPictureClickListener!=null){
				onPictureClickListener.onItemClick(msgBean, position);
			}
		}
	}
    
  //编辑图片监听
    private class LongClickListener implements View.OnLongClickListener
    {
    	MessageBean msgBean;
    	int position;
        // 构造函数
        public LongClickListener(MessageBean msgBean,int position) {
            this.msgBean = msgBean;
            this.position=position;
        } 
		@Override
		public boolean onLongClick(View v) {
			// Vibrates through CommonUtils, then enters selection mode with this bean already
			// selected. notifyDataSetChanged rebinds every row, so each checkbox becomes visible
			// and this one shows checked.
			CommonUtils.virbate(mContext);
			isDelete=true;
			msgBean.setSelected(true);
			notifyDataSetChanged();
			// The callback runs after the adapter state has changed, so the listener already sees
			// isDelete as true.
			if(onPictureClickListener!=null){
				onPictureClickListener.onLongClick(msgBean,position);
			}
			// Consumed, so lifting the finger does not also click the same view.
			return true;
		}
    }
	
	//--------------------checkbox---------------------------
	private class OnCheckListener implements CompoundButton.OnCheckedChangeListener  {
		MessageBean msgBean;
		
		public OnCheckListener(MessageBean msgBean){
			this.msgBean = msgBean;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Writes straight into the bean, so the current selection can be read from the list
			// handed to the constructor.
			msgBean.setSelected(isChecked);
		}
	}
    //---------------------回调--------------------------	
	public interface OnPictureClickListener {
		/**
		 * onItemClick comes from a tap on the image; onLongClick comes from a long press on the
		 * image or the row, after selection mode is on.
		 */
		public void onItemClick(MessageBean msgBean,int position);
		public void onLongClick(MessageBean msgBean,int position);
	}
}
