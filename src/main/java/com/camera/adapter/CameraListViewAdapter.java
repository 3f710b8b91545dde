/*
 * An ArrayAdapter that shows each BCamera in a ListView row with its name, localized status and
 * snapshot, reusing row views through a holder stored in the view tag. A click on a row's snapshot
 * passes that camera and its position to the OnItemClickListener.
 */
package com.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.camera.bean.Contants;
import com.camera.utils.ImageLoader;
import com.wiseecamera.R;

import java.util.List;

public class CameraListViewAdapter extends ArrayAdapter<BCamera> {
    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private OnItemClickListener onItemClickListener;

    /**
     * 自定义接口，用于回调按钮点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(BCamera camera, int postion);

    }

    public CameraListViewAdapter(Context context, List<BCamera> lists, OnItemClickListener listener) {
        // Resource id 0 is passed because getView inflates its own rows; ArrayAdapter keeps the
        // list for getItem and getCount.
        super(context, 0, lists);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        this.onItemClickListener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;

        // A row is inflated and tagged with a new holder only when there is no view to recycle;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.camera_play_list_item, null);
            holder = new DeviceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }

        BCamera camera = getItem(position);
        // This raw number is replaced by the Contants status string a few lines below, so only
        // that string is displayed.
        holder.status_txt.setText(camera.getStatus()+"");
        holder.device_name_txt.setText(camera.getCameraBean().getDevName());
        imageLoader.loadImage(camera.getCameraBean().getDevID(), holder.snapshot_view);
        // A new listener captures this camera and position on every bind; onItemClickListener must
        // be non-null when the snapshot is clicked.
        holder.snapshot_view.setOnClickListener(new OnItemListener(camera, position));
        holder.status_txt.setText(Contants.getOnlineStatusString(camera.getStatus(), mContext));

        return convertView;
    }

    /**
     * Caches the three child views, looked up once per inflated row.
     */
    class DeviceViewHolder {
        public TextView device_name_txt;
        public TextView status_txt;
        public FrameLayout snapshot_view;

        public DeviceViewHolder(View item) {
            this.snapshot_view = (FrameLayout) item.findViewById(R.id.snapshot_view);
            this.status_txt = (TextView) item.findViewById(R.id.status_item);
            this.device_name_txt = (TextView) item.findViewById(R.id.device_name_txt);
        }
    }

    private class OnItemListener implements View.OnClickListener {
        BCamera camera;
        int position;

        public OnItemListener(BCamera camera, int position) {
            this.camera = camera;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(camera, position);
        }
    }
}
