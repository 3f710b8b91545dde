/*
 * Builds ListView-style rows for Alarm433Model items, taking each row's icon and label from the
 * model's type through Contants. It also picks icons for the audio, preset and alarm-switch flags.
 * Rows are reused through convertView, and the holder of found child views is kept in the view's
 * tag. All four buttons on a row use one click listener class, which picks a callback of
 * Alarm433ClickListener by the clicked view's id and passes that row's model.
 */
package com.camera.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.bean.Alarm433Model;
import com.camera.bean.Contants;
import com.wiseecamera.R;

import java.util.List;

public class Alarm433DeviceListAdapter extends ArrayAdapter<Alarm433Model> {
    private Context mContext;
    private List<Alarm433Model> mDatas;
    private LayoutInflater inflater;
    private Alarm433ClickListener alarm433ClickListener;

    public Alarm433DeviceListAdapter(Context context, List<Alarm433Model> datas,
                                     Alarm433ClickListener alarm433ClickListener) {
        // Resource id 0 is passed because getView inflates its own layout; passing datas lets
        // ArrayAdapter supply getCount and getItem from the same list held in mDatas.
        super(context, 0, datas);
        this.mContext =context;
        this.mDatas = datas;
        this.alarm433ClickListener = alarm433ClickListener;
        inflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Each callback gets the model of the row whose button was tapped; the adapter itself changes
     * no model field, so the host updates the data and refreshes the list.
     */
    public interface Alarm433ClickListener{
        void onPresetClick(Alarm433Model msg);
        void onAudioClick(Alarm433Model msg);
        void onDelClick(Alarm433Model msg);
        void onAlarmSwitchClick(Alarm433Model msg);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Alarm433ViewHolder holder ;
        // A new row is inflated only when there is no view to reuse; otherwise the holder cached
        // in the tag saves repeated findViewById calls.
        if (convertView ==null){
            // Inflated with a null parent, so layout params on the root of the item layout are not
            // applied.
            convertView = inflater.inflate(R.layout.alarm433_device_list_item,null);
            holder = new Alarm433ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (Alarm433ViewHolder) convertView.getTag();
        }
        Alarm433Model model = getItem(position);
        int typeImg = Contants.getAlarm433Type(model.getAlarm433Type());
        holder.type_view.setImageResource(typeImg);
        String typelabel = Contants.getAlarm433TypeLable(mContext,model.getAlarm433Type());
        // Types 81 and 82 hide the preset and alarm-switch buttons. The else branch sets them
        // visible again because a reused row may have had them hidden.
        if(model.getAlarm433Type() == 81 || model.getAlarm433Type() == 82){
            holder.preset_btn.setVisibility(View.GONE);
            holder.alarmswitch_btn.setVisibility(View.GONE);
        }else {
            holder.preset_btn.setVisibility(View.VISIBLE);
            holder.alarmswitch_btn.setVisibility(View.VISIBLE);
        }
        // Each flag counts as on only when it equals 1; 0 or any other value picks the closed or
        // off icon. Every branch sets an image, so a reused row never keeps an old icon.
        if(model.getAlarm_audio() == 1){
            holder.audio_btn.setImageResource(R.mipmap.alarm433_audio_open);
        }else {
            holder.audio_btn.setImageResource(R.mipmap.alarm433_audio_close);
        }
        if(model.getPtz() == 1){
            holder.preset_btn.setImageResource(R.mipmap.alarm433_preset_iocn);
        }else {
            holder.preset_btn.setImageResource(R.mipmap.alarm433_preset_gray_iocn);
        }
        if(model.getAlarmswitch() == 1){
            holder.alarmswitch_btn.setImageResource(R.mipmap.checkbox_on);
        }else {
            holder.alarmswitch_btn.setImageResource(R.mipmap.checkbox_off);
        }
        holder.name_txt.setText(typelabel);
        // Four new listeners are made on each bind, each holding this row's model. They can share
        // one class because onClick tells the buttons apart by view id.
        holder.preset_btn.setOnClickListener(new PresetListener(model));
        holder.audio_btn.setOnClickListener(new PresetListener(model));
        holder.del_btn.setOnClickListener(new PresetListener(model));
        holder.alarmswitch_btn.setOnClickListener(new PresetListener(model));
        return convertView;
    }

    class Alarm433ViewHolder {
        TextView name_txt;
        ImageView type_view,preset_btn,audio_btn,del_btn,alarmswitch_btn;

        public Alarm433ViewHolder(View itemView) {
            name_txt = (TextView)itemView.findViewById(R.id.name_txt);
            type_view = (ImageView)itemView.findViewById(R.id.type_view);
            preset_btn = (ImageView)itemView.findViewById(R.id.preset_btn);
            audio_btn = (ImageView)itemView.findViewById(R.id.audio_btn);
            del_btn = (ImageView)itemView.findViewById(R.id.del_btn);
            alarmswitch_btn = (ImageView)itemView.findViewById(R.id.alarmswitch_btn);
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
            // An id that matches none of the four buttons calls no callback, and a null listener
            // skips the call.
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
            }else if(vi == R.id.alarmswitch_btn){
                if(alarm433ClickListener !=null){
                    alarm433ClickListener.onAlarmSwitchClick(model);
                }
            }
        }
    }
}
