/*
 * Binds Alarm433Model items to RecyclerView rows, each showing an icon and label chosen by
 * Contants from the model's type, plus preset, audio and delete buttons. onCreateViewHolder
 * inflates the row and finds its views once. onBindViewHolder then fills the holder at each
 * position and attaches a listener per button. The listener picks one of three
 * Alarm433ClickListener callbacks by the clicked view's id and passes that row's model.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.bean.Alarm433Model;
import com.camera.bean.Contants;
import com.wiseecamera.R;

import java.util.List;

public class Alarm433DeviceListAdapter1 extends RecyclerView.Adapter<Alarm433DeviceListAdapter1.Alarm433ViewHolder> {
    private Context mContext;
    private List<Alarm433Model> mDatas;
    private LayoutInflater inflater;
    /**
     * May be null; taps then reach no callback.
     */
    private Alarm433ClickListener alarm433ClickListener;

    public Alarm433DeviceListAdapter1(Context context, List<Alarm433Model> datas,
                                      Alarm433ClickListener alarm433ClickListener) {
        super();
        this.mContext =context;
        this.mDatas = datas;
        this.alarm433ClickListener = alarm433ClickListener;
        inflater = LayoutInflater.from(this.mContext);
    }

    public interface Alarm433ClickListener{
        void onPresetClick(Alarm433Model msg);
        void onAudioClick(Alarm433Model msg);
        void onDelClick(Alarm433Model msg);
    }

    @Override
    public Alarm433ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.alarm433_device_list_item, parent,false);
        Alarm433ViewHolder holder = new Alarm433ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Alarm433ViewHolder holder, int position) {
        // With an empty list the holder is left as it is, so get(position) is not called on a list
        // with no elements.
        if(mDatas.size()==0)
            return;
        Alarm433Model model = mDatas.get(position);
        int typeImg = Contants.getAlarm433Type(model.getAlarm433Type());
        holder.type_view.setImageResource(typeImg);
        String typelabel = Contants.getAlarm433TypeLable(mContext,model.getAlarm433Type());
        // For types 81 and 82 only the preset button is hidden; audio and delete stay. Setting
        // VISIBLE otherwise resets a reused holder.
        if(model.getAlarm433Type() == 81 || model.getAlarm433Type() == 82){
            holder.preset_btn.setVisibility(View.GONE);
        }else {
            holder.preset_btn.setVisibility(View.VISIBLE);
        }
        // An audio flag of 1 shows the pressed open icon; any other value shows the normal closed
        // icon.
        if(model.getAlarm_audio() == 1){
            holder.audio_btn.setImageResource(R.mipmap.db_audio_open_pressed);
        }else {
            holder.audio_btn.setImageResource(R.mipmap.db_audio_close_normal);
        }
        holder.name_txt.setText(typelabel);
        // Each listener holds this row's model, so a reused holder reports the item it shows now,
        // not the one it first held.
        holder.preset_btn.setOnClickListener(new PresetListener(model));
        holder.audio_btn.setOnClickListener(new PresetListener(model));
        holder.del_btn.setOnClickListener(new PresetListener(model));
    }

    @Override
    public int getItemCount() {
        // The count comes from the caller's list each time, so changes to that list take effect
        // only after the adapter is notified.
        return mDatas.size();
    }

    class Alarm433ViewHolder extends RecyclerView.ViewHolder {
        TextView name_txt;
        ImageView type_view,preset_btn,audio_btn,del_btn;

        public Alarm433ViewHolder(View itemView) {
            super(itemView);
            name_txt = (TextView)itemView.findViewById(R.id.name_txt);
            type_view = (ImageView)itemView.findViewById(R.id.type_view);
            preset_btn = (ImageView)itemView.findViewById(R.id.preset_btn);
            audio_btn = (ImageView)itemView.findViewById(R.id.audio_btn);
            del_btn = (ImageView)itemView.findViewById(R.id.del_btn);
        }
    }

    private class PresetListener implements View.OnClickListener{
        private Alarm433Model model;
        private int position;

        public PresetListener(Alarm433Model model){
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            // Only the three known button ids lead to a callback; any other id, or a null
            // listener, does nothing.
            int vi = v.getId();
            if(vi == R.id.preset_btn){
                if(alarm433ClickListener !=null){
                    alarm433ClickListener.onPresetClick(model);
                }
            }else if(vi == R.id.audio_btn){
                if(alarm433ClickListener !=null){
                    alarm433ClickListener.onAudioClick(model);
                }
            }else if(vi == R.id.del_btn){
                if(alarm433ClickListener !=null){
                    alarm433ClickListener.onDelClick(model);
                }
            }
        }
    }
}
