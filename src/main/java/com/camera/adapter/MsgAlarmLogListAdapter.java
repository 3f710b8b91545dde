/*
 * Shows alarm log rows with an optional date header, a thumbnail, the time and alarm text, but
 * without a selection mode. Each row has a view-picture button and a view-recording button. Both
 * report through one listener, which receives a click type that tells them apart. The view-picture
 * button is shown only when the message's local file exists.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretia.camManager.MessageBean;
import com.renretia.util.FileUtil;
import com.camera.bean.Contants;
import com.camera.utils.MsgImageLoader;
import com.wiseecamera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MsgAlarmLogListAdapter extends RecyclerView.Adapter<MsgAlarmLogListAdapter.MsgAlarmLogViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<MessageBean> mDatas;
    private MsgImageLoader imageLoader;
    /**
     * Formats epoch milliseconds as 24-hour time with seconds, for example 08:30:00.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
    private OnAlarmLogClickListener onAlarmClickListener;

    public MsgAlarmLogListAdapter(Context context, List<MessageBean> data,
                                  OnAlarmLogClickListener listener) {
        mContext = context;
        mDatas = data;
        inflater = LayoutInflater.from(mContext);
        imageLoader = MsgImageLoader.getInstance();
        onAlarmClickListener = listener;
    }

    /**
     * Caches the row's header, text, thumbnail and its two action buttons.
     */
    class MsgAlarmLogViewHolder extends RecyclerView.ViewHolder {
        LinearLayout time_view;
        TextView date_item;
        TextView time_item;
        View img_item;
        TextView msg_item;
        View item_view;
        ImageView see_img_item;
        ImageView see_record_item;

        public MsgAlarmLogViewHolder(View view) {
            super(view);
            time_view = (LinearLayout) view.findViewById(R.id.time_view);
            date_item = (TextView) view.findViewById(R.id.date_item);
            time_item = (TextView) view.findViewById(R.id.time_item);
            img_item = view.findViewById(R.id.img_item);
            msg_item = (TextView) view.findViewById(R.id.msg_item);
            item_view = view.findViewById(R.id.item_view);
            see_img_item = (ImageView) view.findViewById(R.id.see_img_item);
            see_record_item = (ImageView) view.findViewById(R.id.see_record_item);
        }
    }

    @Override
    public MsgAlarmLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.msg_alarm_log_list_item,
                parent, false);
        MsgAlarmLogViewHolder viewHolder = new MsgAlarmLogViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MsgAlarmLogViewHolder holder,
                                 int position) {
        final MessageBean msgBean = mDatas.get(position);
        // A null or empty date hides the header. It is set in both branches because holders are
        // reused.
        if (TextUtils.isEmpty(msgBean.getDate())) {
            holder.time_view.setVisibility(View.GONE);
        } else {
            holder.time_view.setVisibility(View.VISIBLE);
        }
        holder.date_item.setText(msgBean.getDate());
        // The thumbnail is loaded from the message's local path into img_item.
        imageLoader.loadImage(msgBean.getLocalPath(), holder.img_item);
        String time = format.format(new Date(msgBean.getTime()));
        holder.time_item.setText(time);
        String alarmText =
                Contants.getAlarmMsgForType(mContext, msgBean.getAlarmType());
        holder.msg_item.setText(alarmText);
        // One listener class serves both buttons. onClick tells them apart by view id.
        holder.see_img_item.setOnClickListener(new OnClickPictureListener(msgBean, position));
        holder.see_record_item.setOnClickListener(new OnClickPictureListener(msgBean, position));
        // The file check on the local path decides whether the view-picture button shows. Both
        // branches set visibility, so a reused row does not keep the previous state.
        if(FileUtil.isFileExists(msgBean.getLocalPath())) {
            holder.see_img_item.setVisibility(View.VISIBLE);
        } else {
            holder.see_img_item.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class OnClickPictureListener implements View.OnClickListener {
        MessageBean msgBean;
        int position;

        public OnClickPictureListener(MessageBean msgBean, int position) {
            this.msgBean = msgBean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int clickType = 0;//0 图片
            // see_img_item gives 0 and see_record_item gives 1. Any other view id keeps 0.
            if (v.getId() == R.id.see_img_item) {
                clickType = 0;
            } else if (v.getId() == R.id.see_record_item) {
                clickType = 1;
            }
            // The listener can be null, and then taps are ignored.
            if (onAlarmClickListener != null) {
                onAlarmClickListener.onAlarmItemClick(msgBean, position, clickType);
            }
        }
    }

    public interface OnAlarmLogClickListener {
        /**
         * clickType is 0 for see_img_item and 1 for see_record_item, as set in onClick.
         */
        void onAlarmItemClick(MessageBean messageBean, int position, int clickType);
    }

}
