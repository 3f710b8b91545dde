/*
 * Shows setting titles from a list of strings and gives each row a fixed icon chosen only by its
 * index. Tapping a row's frame reports that index to the caller's listener. Because icons follow
 * position rather than title, the list order must match the icon order: index 0 gets
 * setting_caminof_icon, index 9 gets setting_repeat_icon, and index 10 gets setting_update_icon.
 * Positions past 10 get no icon here, so a recycled holder would keep the icon from the row it
 * showed before.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.wiseecamera.R;

import java.util.List;

public class CameraSettingListAdapter extends RecyclerView.Adapter<CameraSettingListAdapter.SettingViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<String> mDatas;
    /**
     * Must not be null, because OnItemListener calls it without checking.
     */
    private OnSettingItemClickListener onItemClickListener;

    public CameraSettingListAdapter(Context context, List<String> datas,
                                    OnSettingItemClickListener listener) {
        mContext = context;
        mDatas = datas;
        onItemClickListener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Caches the clickable frame, the title and the icon view of one inflated row.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder {

        FrameLayout setting_item_fy;
        TextView title_txt;
        ImageView icon_iv;

        public SettingViewHolder(View view) {
            super(view);
            setting_item_fy = (FrameLayout) view.findViewById(R.id.setting_item_fy);
            title_txt = (TextView) view.findViewById(R.id.title_txt);
            icon_iv = (ImageView) view.findViewById(R.id.icon_iv);
        }
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so that RecyclerView can add the row itself.
        View convertView = inflater.inflate(R.layout.setting_main_list_item,
                parent, false);
        SettingViewHolder viewHolder = new SettingViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder,
                                 int position) {
        String title = mDatas.get(position);
        holder.title_txt.setText(title);
        // This chain covers indices 0 to 10 with eleven icons. For example, position 4 maps to
        // setting_sdcard_icon.
        if (position == 0) {
            holder.icon_iv.setImageResource(R.mipmap.setting_caminof_icon);
        } else if (position == 1) {
            holder.icon_iv.setImageResource(R.mipmap.setting_user_icon);
        } else if (position == 2) {
            holder.icon_iv.setImageResource(R.mipmap.setting_wifi_icon);
        } else if (position == 3) {
            holder.icon_iv.setImageResource(R.mipmap.setting_alarm_icon);
        } else if (position == 4) {
            holder.icon_iv.setImageResource(R.mipmap.setting_sdcard_icon);
        } else if (position == 5) {
            holder.icon_iv.setImageResource(R.mipmap.setting_time_icon);
        } else if (position == 6) {
            holder.icon_iv.setImageResource(R.mipmap.setting_mail_icon);
        } else if (position == 7) {
            holder.icon_iv.setImageResource(R.mipmap.setting_other_icon);
        } else if (position == 8) {
            holder.icon_iv.setImageResource(R.mipmap.setting_restart_icon);
        } else if (position == 9) {
            holder.icon_iv.setImageResource(R.mipmap.setting_repeat_icon);
        } else if (position == 10) {
            holder.icon_iv.setImageResource(R.mipmap.setting_update_icon);
        }
        // The listener goes on setting_item_fy, so only taps on that frame are reported.
        holder.setting_item_fy.setOnClickListener(new OnItemListener(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Reports the position it was given at bind time, unchanged.
     */
    private class OnItemListener implements View.OnClickListener {
        int position;

        public OnItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(position);
        }
    }

    /**
     * 接口
     */
    public interface OnSettingItemClickListener {
        /**
         * Receives the row index, which the caller maps back to the matching entry in its list.
         */
        public void onItemClick(int position);
    }

}
