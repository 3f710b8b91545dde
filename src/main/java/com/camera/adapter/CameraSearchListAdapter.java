/*
 * Turns a list of camera search results into rows that show the device name, device ID, a type
 * icon and an add button. Each row is bound from the SearchBean at its index in the caller's list,
 * and the bean's added flag decides how the button looks. Tapping the button goes through
 * AddListener to the caller's AddClickListener. The bean is then marked as added and only that row
 * is rebound, so the button switches to its disabled, gray "added" look.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.camera.bean.Contants;
import com.camera.bean.SearchBean;
import com.wiseecamera.R;

import java.util.List;

public class CameraSearchListAdapter extends RecyclerView.Adapter<CameraSearchListAdapter.SearchViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The caller's list is stored by reference. Row count and row contents are read from it on
     * each call, so the caller must notify the adapter after changing the list.
     */
    private List<SearchBean> mDatas;
    /**
     * Can be null. In that case AddListener ignores taps and does not mark the row as added
     * either.
     */
    private AddClickListener addClickListener;

    public CameraSearchListAdapter(Context context, List<SearchBean> datas,
                                   AddClickListener listener) {
        mContext = context;
        mDatas = datas;
        addClickListener = listener;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * Looks up the row's child views once per inflated layout, so rebinding a recycled row skips
     * findViewById.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView name_txt;
        TextView did_txt;
        ImageView type_view;
        TextView add_btn;

        public SearchViewHolder(View view) {
            super(view);
            name_txt = (TextView) view.findViewById(R.id.name_txt);
            did_txt = (TextView) view.findViewById(R.id.did_txt);
            type_view = (ImageView) view.findViewById(R.id.type_view);
            add_btn = (TextView) view.findViewById(R.id.add_btn);
        }
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the parent
        // still provides the layout params.
        View convertView = inflater.inflate(R.layout.add_search_camera_list_item,
                parent, false);
        SearchViewHolder viewHolder = new SearchViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder,
                                 int position) {
        final SearchBean searchBean = mDatas.get(position);
        BCamera camera = searchBean.getCamera();
        holder.name_txt.setText(camera.getCameraBean().getDevName());
        holder.did_txt.setText(camera.getCameraBean().getDevID());
        // Contants.getCameraType turns the camera's device type into a drawable resource id, which
        // is passed straight to setImageResource.
        int type = Contants.getCameraType(camera.getCameraBean().getDeviceType());
        holder.type_view.setImageResource(type);
        // A new listener is made on every bind, so a recycled button refers to this row's bean and
        // position rather than the ones from its earlier row.
        holder.add_btn.setOnClickListener(new AddListener(searchBean, position));
        // Both branches set the text, enabled state, background, padding and text color. A
        // recycled holder keeps whatever the previous row left, so each property has to be set
        // again in both cases.
        if(searchBean.isAdd()) {
            holder.add_btn.setText(mContext.getResources().getString(R.string.main_search_added_lable));
            holder.add_btn.setEnabled(false);
            holder.add_btn.setBackgroundResource(R.drawable.gray_btn_normal);
            holder.add_btn.setPadding(10, 10, 10, 10);
            holder.add_btn.setTextColor(mContext.getResources().getColor(R.color.color_black));
        } else {
            holder.add_btn.setText(mContext.getResources().getString(R.string.main_search_add_lable));
            holder.add_btn.setPadding(10, 10, 10, 10);
            holder.add_btn.setEnabled(true);
            holder.add_btn.setBackgroundResource(R.drawable.blue_btn_selector);
            holder.add_btn.setTextColor(mContext.getResources().getColor(R.color.color_white));
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the bean and adapter position captured when the row was bound.
     */
    private class AddListener implements View.OnClickListener {

        private SearchBean searchBean;
        private int position;

        public AddListener(SearchBean searchBean, int position) {
            this.searchBean = searchBean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(addClickListener != null) {
                addClickListener.onAdd(searchBean.getCamera());
                // The flag is set before notifyItemChanged so the rebind sees it. For example, a
                // tap on row 3 calls onAdd with that camera, sets isAdd to true, and
                // notifyItemChanged(3) rebinds row 3 with the button disabled.
                searchBean.setAdd(true);
                notifyItemChanged(position);
            }
        }

    }

    /**
     * Receives the camera of the tapped row. It is called before the row is marked as added.
     */
    public interface AddClickListener {
        public void onAdd(BCamera camera);
    }

}
