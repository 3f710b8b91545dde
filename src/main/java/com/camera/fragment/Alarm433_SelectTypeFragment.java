/*
 * Shows a screen of eight sensor-type choices for the camera whose id arrives as the
 * "fragment_param" argument, and plays a spoken prompt in Chinese or English when the screen
 * opens. A tap stores a numeric type code and picks an Alarm433Model from the shared disListData
 * list. The tap then either asks for a name in a dialog or goes straight on. Both paths pack type,
 * camID, zone, sit and name into JSON, open CommonActivity hosting Alarm433_MatcheCodeFragment
 * with it, and finish this screen. onCreate registers the event listener; onDestroy removes it and
 * releases the sound pool.
 */
package com.camera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.renretia.util.LogUtil;
import com.camera.activity.CommonActivity;
import com.camera.bean.Alarm433Model;
import com.camera.component.HeaderBar;
import com.camera.event.Event;
import com.wiseecamera.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Alarm433_SelectTypeFragment extends BaseFragment implements HeaderBar.OnHeaderBarClickListener, View.OnClickListener {
    /**
     * Built in initAudioPlay; stopAudio releases it and sets it to null.
     */
    private SoundPool pool;
    /**
     * Holds the key "start" mapped to the sound id from pool.load; the load-complete callback
     * looks it up there to play the prompt.
     */
    private Map<String, Integer> poolMap;

    private View control_bf_view, control_cf_view, control_call_view, control_db_view, pir_view,
            smoke_view, door_view, air_view;

    private String camID;
    /**
     * Set by the last onClick and read again by the naming dialog's OK handler, so it must still
     * hold the code chosen when the dialog opened.
     */
    private int type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camID = getArguments().getString("fragment_param");
        LogUtil.printLog("Alarm433_SelectTypeFragment param::" + camID);

        // A missing or empty camera id finishes the host activity at once, because every later
        // JSON needs camID.
        if (TextUtils.isEmpty(camID)) back();

        // Listener stays registered until onDestroy; its backEvent finishes the host activity.
        eventManager.registerEventListener(event);
    }

    /**
     * SoundPool loads sounds asynchronously, so the prompt is played from the load-complete
     * callback rather than right after load.
     */
    private void initAudioPlay() {
        poolMap = new HashMap<String, Integer>();
        pool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);

        // context is set in BaseFragment.onCreate; if it is null, the pool exists but nothing is
        // loaded or played.
        if (context == null) {
            LogUtil.printLog("+++++++++++++null+++++++++++++");
            return;
        }

        // The language is upper-cased before comparing, so a default language of "zh" becomes "ZH"
        // and gets the Chinese prompt; every other language gets the English one.
        if (Locale.getDefault().getLanguage().toUpperCase().equals("ZH") ||
                Locale.getDefault().getLanguage().equals("zh_CN")) {
            poolMap.put("start", pool.load(context, R.raw.alarm433_type_cn, 1));
        } else {
            poolMap.put("start", pool.load(context, R.raw.alarm433_type_en, 1));
        }

        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                // Plays at full left and right volume, priority 0, no repeat, normal rate.
                pool.play(poolMap.get("start"), 1f, 1f, 0, 0, 1f);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alarm433_select_type_screen, container, false);
        initView(view);
        // Sets the music stream to 60% of its maximum before the prompt loads; with a maximum of
        // 15 this gives (int) 9.0 = 9.
        autoSetAudioVolumn(0.6f);
        initAudioPlay();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopAudio();
        eventManager.unRegisterEventListener(event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.alarm433_type_title));
        header_bar.setClickListener(this);

        control_bf_view = view.findViewById(R.id.control_bf_view);
        control_cf_view = view.findViewById(R.id.control_cf_view);
        control_call_view = view.findViewById(R.id.control_call_view);
        control_db_view = view.findViewById(R.id.control_db_view);
        pir_view = view.findViewById(R.id.pir_view);
        smoke_view = view.findViewById(R.id.smoke_view);
        door_view = view.findViewById(R.id.door_view);
        air_view = view.findViewById(R.id.air_view);

        control_bf_view.setOnClickListener(this);
        control_cf_view.setOnClickListener(this);
        control_call_view.setOnClickListener(this);
        control_db_view.setOnClickListener(this);
        pir_view.setOnClickListener(this);
        smoke_view.setOnClickListener(this);
        door_view.setOnClickListener(this);
        air_view.setOnClickListener(this);
    }

    /**
     * The first four views set a type and look for a model with zone 0 and sit 0, 1, 2 or 3. For
     * example, control_db_view sets 0x53 and matches zone 0, sit 3. The last four views only set a
     * type.
     */
    @Override
    public void onClick(View v) {
        Alarm433Model model = null;
        if (v.getId() == R.id.control_bf_view) {
            type = 0x51;

            for (Alarm433Model am:disListData) {
                if (am.getZone() == 0 && am.getSit() == 0) {
                    model = am;
                    break;
                }
            }
        } else if (v.getId() == R.id.control_cf_view) {
            type = 0x52;

            for (Alarm433Model am:disListData) {
                if (am.getZone() == 0 && am.getSit() == 1) {
                    model = am;
                    break;
                }
            }
        } else if (v.getId() == R.id.control_call_view) {
            type = 0x54;

            for (Alarm433Model am:disListData) {
                if (am.getZone() == 0 && am.getSit() == 2) {
                    model = am;
                    break;
                }
            }
        } else if (v.getId() == R.id.control_db_view) {
            type = 0x53;

            for (Alarm433Model am:disListData) {
                if (am.getZone() == 0 && am.getSit() == 3) {
                    model = am;
                    break;
                }
            }
        } else if (v.getId() == R.id.pir_view) {
            type = 0x55;
        } else if (v.getId() == R.id.smoke_view) {
            type = 0x56;
        } else if (v.getId() == R.id.door_view) {
            type = 0x57;
        } else if (v.getId() == R.id.air_view) {
            type = 0x58;
        }

        // fall back to the first sensor with a zone assigned
        if (model == null) {
            // For the last four views this loop is the only place model gets a value.
            for (Alarm433Model am:disListData) {
                if (am.getZone() > 0) {
                    model = am;
                    break;
                }
            }
        }

        // These four codes go through the naming dialog so the user can enter a name; the other
        // codes send an empty alarm433name directly.
        if (type == 0x55 || type == 0x56 || type == 0x57 || type == 0x58) {
            showDialog(model);
        } else {
            try {
                JSONObject j = new JSONObject();
                j.put("type", type);
                j.put("camID", camID);
                j.put("zone", model.getZone());
                j.put("sit", model.getSit());
                j.put("alarm433name", "");

                // BaseFragment.openActicity puts this JSON in the "fragment_param" extra and the
                // class path in "fragment_path"; back() then finishes this screen's activity.
                openActicity(j.toString(), CommonActivity.class, "com.camera.fragment.Alarm433_MatcheCodeFragment");
                back();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Casts context to Activity, so this fragment must be hosted by an Activity.
     */
    @Override
    public void back() {
        ((Activity) context).finish();
    }

    private Event event = new Event() {
        @Override
        public void backEvent() {
            back();
        }
    };

    /**
     * Because pool is set to null after release, a second call does nothing.
     */
    public void stopAudio() {
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }

    /**
     * OK with an empty name shows a toast and leaves the dialog open. Otherwise it sends the same
     * JSON as onClick, using the entered name as alarm433name, then dismisses. Cancel, back or a
     * touch outside only dismisses.
     */
    protected void showDialog(final Alarm433Model model) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_edit_dialog, null);
        final EditText content_et = (EditText) view.findViewById(R.id.content_et);
        TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
        TextView cancleBtn = (TextView) view.findViewById(R.id.cancle_btn);

        final Dialog dialog = new Dialog(context, R.style.dialog_sty);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.addContentView(view, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String name = content_et.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    showToast(getTextString(R.string.alarm433_alias_lable));
                    return;
                }

                try {
                    JSONObject j = new JSONObject();
                    j.put("type", type);
                    j.put("camID", camID);
                    j.put("zone", model.getZone());
                    j.put("sit", model.getSit());
                    j.put("alarm433name", name);

                    openActicity(j.toString(), CommonActivity.class, "com.camera.fragment.Alarm433_MatcheCodeFragment");
                    back();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
