/*
 * Shows Wi-Fi scan results in a RecyclerView, one row per ScanResult with its SSID and signal
 * strength as a percentage. A tap on a row passes that row's ScanResult to the listener given at
 * construction. Once a WifiUtils is set through setWifiUtils, each bind compares the row's SSID
 * with the currently connected network and shows a connected label on the matching row. The list
 * is kept by reference, so the item count and binding always read the caller's current list.
 */
package com.camera.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.camera.utils.WifiUtils;
import com.wiseecamera.R;

import java.util.List;

public class APWifiListAdapter extends RecyclerView.Adapter<APWifiListAdapter.ApWlanViewHolder> {
    private Context mContext;
    private List<ScanResult> mDatas;
    private OnWlanItemClickListener onItemClickListener;
    private LayoutInflater inflater;
    /**
     * Optional helper, null until setWifiUtils is called; while null, no row gets the connected
     * label.
     */
    private WifiUtils wifiUtils;

    /**
     * Only rows bound after this call use the helper; rows already on screen keep their status
     * until they are bound again.
     */
    public void setWifiUtils(WifiUtils wifiUtils){
        this.wifiUtils = wifiUtils;
    }

    public APWifiListAdapter(Context mContext, List<ScanResult> mDatas,
                             OnWlanItemClickListener onItemClickListener) {
        super();
        this.mContext =mContext;
        this.mDatas = mDatas;
        this.onItemClickListener = onItemClickListener;
        inflater = LayoutInflater.from(mContext);
    }

    public interface OnWlanItemClickListener {
        void onItemClick(ScanResult wlan);
    }

    @Override
    public ApWlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = inflater.inflate(R.layout.ap_wlan_list_item, parent,false);
        ApWlanViewHolder holder = new ApWlanViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ApWlanViewHolder holder, int position) {
        ScanResult sr = mDatas.get(position);
        // Holders are recycled, so a label left visible for an earlier row is hidden first; only
        // the connected row turns it back on below.
        holder.status_txt.setVisibility(View.GONE);
        // A new listener on each bind holds this row's ScanResult, so a recycled view reports the
        // item it now shows.
        holder.wifi_item_fy.setOnClickListener(new OnWlanItemListener(sr));
        holder.ssid_txt.setText(sr.SSID);
        // calculateSignalLevel maps the RSSI in dBm onto 0..99 here, so the text ranges from 0% to
        // 99%; for example, -55 dBm or stronger shows 99%.
        holder.sign_txt.setText(WifiManager.calculateSignalLevel(sr.level, 100) + "%");
        if(wifiUtils != null) {
            WifiInfo currentWifiInfo = wifiUtils.getWifiConnectedInfo();
            // WifiInfo reports the SSID wrapped in double quotes
            String sSid="\""+sr.SSID+"\"";
            if(currentWifiInfo.getSSID().equals(sSid)){
                holder.status_txt.setVisibility(View.VISIBLE);
                holder.status_txt.setText(mContext.getResources().getString(R.string.setting_wifi_connected));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ApWlanViewHolder extends RecyclerView.ViewHolder {
        FrameLayout wifi_item_fy;
        TextView ssid_txt,sign_txt,status_txt;

        public ApWlanViewHolder(View itemView) {
            super(itemView);
            wifi_item_fy = (FrameLayout)itemView.findViewById(R.id.wifi_item_fy);
            ssid_txt = (TextView)itemView.findViewById(R.id.ssid_txt);
            sign_txt = (TextView)itemView.findViewById(R.id.sign_txt);
            status_txt = (TextView)itemView.findViewById(R.id.status_txt);
        }
    }

    private class OnWlanItemListener implements View.OnClickListener{
        ScanResult result;

        public OnWlanItemListener(ScanResult result){
            this.result = result;
        }

        @Override
        public void onClick(View v) {
            // With no listener a tap does nothing.
            if(onItemClickListener!=null)
                onItemClickListener.onItemClick(result);
        }
    }
}
