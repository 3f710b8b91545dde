/*
 * Lists cameras in ListView rows showing each camera's snapshot, device name and localized online
 * status, with rows reused through a holder stored in the view tag. It adds no click handling of
 * its own.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.camera.bean.Contants;
import com.camera.utils.ImageLoader;
import com.wiseecamera.R;

import java.util.List;

public class CameraPlayListAdapter extends ArrayAdapter<BCamera> {
    private Context mContext;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;

    public CameraPlayListAdapter(Context context, List<BCamera> lists) {
        // Resource id 0 is passed because getView inflates the layout itself; the list backs
        // getItem and getCount.
        super(context, 0, lists);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CameraPlayHolder holder;

        // Inflating with a null parent means the layout params of the XML root are not applied to
        // the row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.camera_play_list_item, null);
            holder = new CameraPlayHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CameraPlayHolder) convertView.getTag();
        }

        BCamera camera = getItem(position);
        holder.nameItem.setText(camera.getCameraBean().getDevName());
        holder.statusTxt.setText(Contants.getOnlineStatusString(camera.getStatus(), mContext));
        // Loads the snapshot by device id into the row's ImageView, which may be a recycled one.
        imageLoader.loadImage(camera.getCameraBean().getDevID(), holder.imageItem);
        return convertView;
    }

    /**
     * Holds the image, name and status views, found once per inflated row.
     */
    private class CameraPlayHolder{
        public ImageView imageItem;
        public TextView nameItem;
        public TextView statusTxt;

        public CameraPlayHolder(View view) {
            this.imageItem = (ImageView) view.findViewById(R.id.camera_snatshot_item);
            this.nameItem = (TextView) view.findViewById(R.id.camera_name_item);
            this.statusTxt = (TextView) view.findViewById(R.id.status_txt);
        }
    }

}
