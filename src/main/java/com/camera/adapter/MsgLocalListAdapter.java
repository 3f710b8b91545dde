/*
 * Lists locally stored messages with an optional date header, a thumbnail used as the row
 * background, the time of day, a source label and a selection checkbox. The label reads
 * msg_tf_download_video_type when the message text is exactly "tf_download", and
 * msg_loacal_video_type otherwise. Selection mode works the same way as in the alarm list. The
 * shared isDelete flag is turned on by a long press, which selects that message and rebinds all
 * rows. Each checkbox writes its state back into its MessageBean. Taps and long presses are passed
 * on to OnLocalClickListener after local state changes.
 */
package com.camera.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class MsgLocalListAdapter extends RecyclerView.Adapter<MsgLocalListAdapter.MsgLocalViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<MessageBean> mDatas;
    private MsgImageLoader imageLoader;
    /**
     * Time of day without seconds, in 24-hour form, for example 09:41.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    private OnLocalClickListener onLocalClickListener;
    /**
     * Shared by every row and read on each bind. A long press sets it to true, and setDelete
     * changes it from outside.
     */
    private boolean isDelete = false;//是否进入删除/选中状态

    public MsgLocalListAdapter(Context context, List<MessageBean> data,
                               OnLocalClickListener listener) {
        mContext = context;
        mDatas = data;
        inflater = LayoutInflater.from(mContext);
        imageLoader = MsgImageLoader.getInstance();
        onLocalClickListener = listener;
    }

    /**
     * Does not redraw. The caller must notify the adapter for checkbox visibility to change.
     */
    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    /**
     * Holds the row's header, time, thumbnail target, placeholder image, checkbox and source
     * label.
     */
    class MsgLocalViewHolder extends RecyclerView.ViewHolder {
        LinearLayout time_view;
        TextView date_item;
        TextView time_item;
        View img_item;
        ImageView snapshot_bg;
        View item_view;
        CheckBox selected_cb;
        TextView video_type_tv;

        public MsgLocalViewHolder(View view) {
            super(view);
            time_view = (LinearLayout) view.findViewById(R.id.time_view);
            date_item = (TextView) view.findViewById(R.id.date_item);
            time_item = (TextView) view.findViewById(R.id.time_item);
            img_item = view.findViewById(R.id.img_item);
            snapshot_bg = (ImageView) view.findViewById(R.id.snapshot_bg);
            item_view = view.findViewById(R.id.item_view);
            selected_cb = (CheckBox) view.findViewById(R.id.selected_cb);
            video_type_tv = (TextView) view.findViewById(R.id.video_type_tv);
        }
    }

    @Override
    public MsgLocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.msg_local_list_item,
                parent, false);
        MsgLocalViewHolder viewHolder = new MsgLocalViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MsgLocalViewHolder holder,
                                 int position) {
        final MessageBean msgBean = mDatas.get(position);
        // null and "" both hide the header, and both branches run so reused holders get reset.
        if (TextUtils.isEmpty(msgBean.getDate())) {
            holder.time_view.setVisibility(View.GONE);
        } else {
            holder.time_view.setVisibility(View.VISIBLE);
        }
        // The checkbox shows in every row whenever selection mode is on.
        if (isDelete) {
            holder.selected_cb.setVisibility(View.VISIBLE);
        } else {
            holder.selected_cb.setVisibility(View.GONE);
        }
        holder.date_item.setText(msgBean.getDate());
        // When a thumbnail exists, it becomes the item background and the snapshot_bg placeholder
        // is hidden; otherwise a reused holder drops the picture of the row it showed before.
        if(msgBean.getThumbnailBitmap() != null) {
            // A new drawable is created from the message's bitmap on each bind, using the app
            // resources for density.
            BitmapDrawable drawable =
                    new BitmapDrawable(mContext.getResources(), msgBean.getThumbnailBitmap());
            holder.img_item.setBackgroundDrawable(drawable);
            holder.snapshot_bg.setVisibility(View.GONE);
        } else {
            holder.img_item.setBackgroundDrawable(null);
            holder.snapshot_bg.setVisibility(View.VISIBLE);
        }
        // The empty check comes first so equals is never called on a null message. Null, "", or
        // any text other than "tf_download" all give the local label.
        if(TextUtils.isEmpty(msgBean.getMessage())) {
            holder.video_type_tv.setText(mContext.getResources().getString(R.string.msg_loacal_video_type));
        } else {
            if(msgBean.getMessage().equals("tf_download")) {
                holder.video_type_tv.setText(mContext.getResources().getString(R.string.msg_tf_download_video_type));
            } else {
                holder.video_type_tv.setText(mContext.getResources().getString(R.string.msg_loacal_video_type));
            }
        }
        // getTime is read as epoch milliseconds. For example, 0 formats as the hour and minute of
        // midnight UTC in the local zone.
        String time = format.format(new Date(msgBean.getTime()));
        holder.time_item.setText(time);
        // Listeners are made again on each bind so they point at this row's bean and position.
        holder.img_item.setOnClickListener(new OnClickPictureListener(msgBean, position));
        holder.img_item.setOnLongClickListener(new LongClickListener(msgBean, position));
        holder.item_view.setOnLongClickListener(new LongClickListener(msgBean, position));
        // detach the recycled holder's listener so it doesn't update the previous bean
        holder.selected_cb.setOnCheckedChangeListener(null);
        holder.selected_cb.setChecked(msgBean.isSelected());
        // Attached after setChecked, so binding a row never writes back into a bean.
        holder.selected_cb.setOnCheckedChangeListener(new OnCheckListener(msgBean));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Passes the bean and bind-time position to the caller. A null listener ignores taps.
     */
    private class OnClickPictureListener implements View.OnClickListener {
        MessageBean msgBean;
        int position;

        public OnClickPictureListener(MessageBean msgBean, int position) {
            this.msgBean = msgBean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onLocalClickListener != null) {
                onLocalClickListener.onItemClick(msgBean, position);
            }
        }
    }

    private class LongClickListener implements View.OnLongClickListener {
        MessageBean msgBean;
        int position;

        public LongClickListener(MessageBean msgBean, int position) {
            this.msgBean = msgBean;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            //震动手机
            CommonUtils.virbate(mContext);
            // Turns selection mode on for every row. notifyDataSetChanged rebinds them all, so
            // each shows its checkbox and this row appears checked.
            isDelete = true;
            msgBean.setSelected(true);
            notifyDataSetChanged();
            // Notified only after the local state is changed, so the caller sees the selection
            // already applied.
            if (onLocalClickListener != null) {
                onLocalClickListener.onLongClick(msgBean, position);
            }
            // Consumed, so lifting the finger does not also click the row.
            return true;
        }
    }

    /**
     * Writes every checkbox change straight into the bean, which is where the caller reads the
     * selection from.
     */
    private class OnCheckListener implements CompoundButton.OnCheckedChangeListener {
        MessageBean msgBean;

        public OnCheckListener(MessageBean msgBean) {
            this.msgBean = msgBean;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            msgBean.setSelected(isChecked);
        }
    }

    /**
     * onItemClick comes from a thumbnail tap. onLongClick comes from a long press on the thumbnail
     * or the row, after selection mode is turned on.
     */
    public interface OnLocalClickListener {
        void onItemClick(MessageBean messageBean, int position);

        void onLongClick(MessageBean messageBean, int position);
    }

}
