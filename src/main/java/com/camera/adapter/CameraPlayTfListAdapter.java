/*
 * Shows recordings in a list, each row giving its time as month-day hour:minute with a background
 * that marks whether the record is selected. Rows are reused through a holder stored in the view
 * tag.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.camera.bean.RecordBean;
import com.wiseecamera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraPlayTfListAdapter extends ArrayAdapter<RecordBean> {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Formats in the default time zone and locale; SimpleDateFormat is not thread-safe, and this
     * instance is used only from getView.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

    public CameraPlayTfListAdapter(Context context, List<RecordBean> lists) {
        super(context, 0, lists);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CameraPlayTfHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.camera_play_tf_video_list_item, null);
            holder = new CameraPlayTfHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CameraPlayTfHolder) convertView.getTag();
        }

        RecordBean camera = getItem(position);
        // Selected records get grid_bg_color and others item_selector; both branches set a
        // background, so a recycled row never keeps the previous record's.
        if(camera.isSelected()) {
            holder.item_view.setBackgroundResource(R.drawable.grid_bg_color);
        } else {
            holder.item_view.setBackgroundResource(R.drawable.item_selector);
        }

        // getTime is treated as seconds. Multiplying by the long 1000L gives milliseconds without
        // int overflow, so 1500000000 becomes 1500000000000.
        long time = camera.getTime() * 1000L;
        String format_time = format.format(new Date(time));
        holder.time_tv.setText(format_time);

        return convertView;
    }

    private class CameraPlayTfHolder{
        public TextView time_tv;
        public LinearLayout item_view;

        public CameraPlayTfHolder(View view) {
            this.time_tv = (TextView) view.findViewById(R.id.time_tv);
            this.item_view = (LinearLayout) view.findViewById(R.id.item_view);
        }
    }

}
