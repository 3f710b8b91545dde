/*
 * Settings screen for two on/off options kept in preferences, the language choice and clearing the
 * cache. The checkboxes write their new state straight to preferences on each click. The language
 * row opens a separate activity, and onResume re-reads the stored index so the label is current on
 * return. Clearing the cache first asks through showDialog. On confirmation, onDialogOK deletes
 * each camera's stored messages. It then deletes capture files and measures the folder on a pool
 * thread and hands the size text to the handler.
 */
package com.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraManager;
import com.renretia.db.MessageDao;
import com.renretia.util.FileSizeUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.activity.LanguageSelectActivity;
import com.camera.component.HeaderBar;
import com.camera.utils.FileHelper;
import com.threadpool.ThreadPoolExecutor;
import com.wiseecamera.R;

import java.util.List;

public class About_AppSettingFragment extends BaseFragment implements View.OnClickListener {

    private CheckBox four_g_cb;
    private CheckBox alarm_toast_cb;
    private View lan_view;
    private TextView lan_tv;
    private TextView clear_tv;

    /**
     * Filled in onCreateView; its 13 entries are indexed by the stored language_set value.
     */
    private String[] lan = null;

    private boolean four_g_tag;
    private boolean alarm_toast_tag;

    /**
     * Created without an explicit Looper, so messages run on the thread that created the fragment;
     * this lets the worker's size string update clear_tv.
     */
    private Handler handler = new Handler() {
        public final void handleMessage(android.os.Message msg) {
            clear_tv.setText(msg.obj.toString());
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.about_appsetting_screen, container, false);
        initView(fragment);
        // The order here must match the indices stored under language_set; 0 is the system entry
        // and also the default.
        lan = new String[]{
                getTextString(R.string.lan_sys),
                getTextString(R.string.lan_zh),
                getTextString(R.string.lan_en),
                getTextString(R.string.lan_it),
                getTextString(R.string.lan_de),
                getTextString(R.string.lan_fr),
                getTextString(R.string.lan_nl),
                getTextString(R.string.lan_pt),
                getTextString(R.string.lan_jp),
                getTextString(R.string.lan_es),
                getTextString(R.string.lan_ru),
                getTextString(R.string.lan_vi),
                getTextString(R.string.lan_gr)
        };
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        int index = PreferencesUtil.getInt(context, "language_set", 0);
        // A stored index outside 0 to 12 would throw here, so whatever writes language_set must
        // stay inside the array.
        lan_tv.setText(lan[index]);
    }

    private void initView(View view) {
        // Both options default to true when never saved.
        four_g_tag = PreferencesUtil.getBoolean(context, "4g_toast", true);
        alarm_toast_tag = PreferencesUtil.getBoolean(context, "alarm_toast", true);
        header_bar = (HeaderBar) view.findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.main_about_sys_setting));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                backFinish();
            }
        });
        four_g_cb = (CheckBox) view.findViewById(R.id.four_g_cb);
        alarm_toast_cb = (CheckBox) view.findViewById(R.id.alarm_toast_cb);
        lan_view = view.findViewById(R.id.lan_view);
        lan_tv = (TextView) view.findViewById(R.id.lan_tv);
        clear_tv = (TextView) view.findViewById(R.id.clear_tv);

        four_g_cb.setOnClickListener(this);
        alarm_toast_cb.setOnClickListener(this);
        lan_view.setOnClickListener(this);
        view.findViewById(R.id.clear_view).setOnClickListener(this);

        four_g_cb.setChecked(four_g_tag);
        alarm_toast_cb.setChecked(alarm_toast_tag);
        // The size is not measured on open; the label starts at "0M" and only changes after a
        // clear.
        clear_tv.setText("0M");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.four_g_cb) {
            // A CheckBox toggles before the click listener runs, so isChecked() is already the new
            // state and is saved as is.
            PreferencesUtil.putBoolean(context, "4g_toast", four_g_cb.isChecked());
        } else if (id == R.id.alarm_toast_cb) {
            PreferencesUtil.putBoolean(context, "alarm_toast", alarm_toast_cb.isChecked());
        } else if (id == R.id.lan_view) {
            startActivity(new Intent(context, LanguageSelectActivity.class));
        } else if (id == R.id.clear_view) {
            // The only showDialog call here passes request code 0; onDialogOK below ignores both
            // bCamera and requestCode.
            showDialog(getTextString(R.string.main_about_clear_cache_tip), null, 0);
        }

    }

    @Override
    protected void onDialogOK(BCamera bCamera, int requestCode) {
        MessageDao messageDao = MessageDao.getInstance(context);
        List<BCamera> bCameraList = CameraManager.getDeviceManager(context).getCameraList();
        if (bCameraList.size() > 0) {
            for (int i = 0; i < bCameraList.size(); i++) {
                // Messages are deleted per device ID on the calling thread before file clearing
                // starts.
                messageDao.deleteDeviceMessage(bCameraList.get(i).getCameraBean().getDevID());
            }
        }

        // File deletion and size measurement run off the caller's thread; only the resulting
        // string goes back through the handler.
        ThreadPoolExecutor.getThreadPool(5).execute(new Runnable() {
            @Override
            public void run() {
                FileHelper.ClearImageVideoCapture();
                String filesize = getFileSize();
                Message msg = new Message();
                msg.what = 0;
                msg.obj = filesize;
                handler.sendMessage(msg);
            }
        });
    }

    private String getFileSize() {
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/com.wiseecamera";
        // size type 3: megabytes
        double size = FileSizeUtil.getFileOrFilesSize(fullPath, 3);
        // Sizes under 1 MB show as "0": 0.4 gives "0M", 12.5 gives "12.5M".
        String result = size >= 1 ? String.valueOf(size) : "0";
        return result + "M";
    }

}
