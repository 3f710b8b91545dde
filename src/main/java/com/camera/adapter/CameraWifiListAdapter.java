/*
 * Binds a list of JSON objects, one per scanned network, to RecyclerView rows. The adapter keeps
 * the caller's list by reference, so changes to it show only after the caller notifies the
 * adapter. Each bind reads the entry at its position and sets a new click handler that captures
 * that entry object.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wiseecamera.R;

import org.json.JSONObject;

import java.util.List;

/**
 * The Wi-Fi networks a camera has scanned: each row shows the entry's "ap_ssid" and its signal
 * "ap_dbm0", and a tap hands the whole entry to the listener.
 */
public class CameraWifiListAdapter extends RecyclerView.Adapter<CameraWifiListAdapter.WifiViewHolder> {

    private LayoutInflater inflater;
    /**
     * Shared with the caller rather than copied; binding and getItemCount both index into it, so
     * it must not be null.
     */
    private List<JSONObject> mDatas;
    private OnWifiItemClickListener onItemClickListener;

    public CameraWifiListAdapter(Context context, List<JSONObject> datas, OnWifiItemClickListener listener) {
        mDatas = datas;
        onItemClickListener = listener;
        inflater = LayoutInflater.from(context);
    }

    class WifiViewHolder extends RecyclerView.ViewHolder {
        TextView wifi_ssid_txt;
        TextView wifi_dbm_txt;

        public WifiViewHolder(View view) {
            super(view);
            wifi_ssid_txt = (TextView) view.findViewById(R.id.wifi_ssid_txt);
            wifi_dbm_txt = (TextView) view.findViewById(R.id.wifi_dbm_txt);
        }
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WifiViewHolder(inflater.inflate(R.layout.setting_wifi_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(WifiViewHolder holder, int position) {
        // The click handler is replaced on every bind, so a recycled row always reports the entry
        // it shows now.
        final JSONObject entry = mDatas.get(position);
        // optString and optInt never throw on a missing key: a missing ap_ssid shows as empty
        // text, and a missing or non-numeric ap_dbm0 shows as "0%".
        holder.wifi_ssid_txt.setText(entry.optString("ap_ssid"));
        holder.wifi_dbm_txt.setText(entry.optInt("ap_dbm0") + "%");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener given, taps on a row do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public interface OnWifiItemClickListener {
        void onItemClick(JSONObject obj);
    }
}
