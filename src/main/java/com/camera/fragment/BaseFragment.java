/*
 * Base class for the app's fragments. onCreate stores the context and the shared EventManager,
 * then applies the saved language choice to the resources so strings resolve in that language. It
 * offers helpers for progress dialogs, music volume, and starting activities with "fragment_path",
 * "fragment_param" or camera-handle extras. Its confirmation dialogs send OK to overridable
 * onDialogOK hooks. disListData is static, so every fragment instance reads and writes one shared
 * list. Subclasses must call super.onCreate before using context or eventManager.
 */
package com.camera.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.renretia.util.PreferencesUtil;
import com.camera.bean.Alarm433Model;
import com.camera.component.HeaderBar;
import com.camera.event.EventManager;
import com.camera.utils.ToastUtils;
import com.wiseecamera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseFragment extends Fragment {
    /**
     * Intent extra key under which openActicity(long, Class) passes the camera handle.
     */
    protected static final String CAM_HANDLER = "camHandler";
    protected static final int DELETE_CAM = 1;
    protected static final int SET_PWD_CAM = 2;
    protected static final int TOAST_4G = 3;
    public static boolean isAdd = false;

    protected Context context;
    protected EventManager eventManager;
    protected HeaderBar header_bar;
    protected View progressView;
    protected TextView tvMessage;
    protected ProgressDialog progressDialog;
    /**
     * Preference index from 0 to 12 that setLan maps to a locale; 0 means the system default.
     */
    protected int lanIndex;

    /**
     * Static, so its contents are shared by every subclass instance in the process;
     * Alarm433_SelectTypeFragment searches it for models by zone and sit.
     */
    protected static List<Alarm433Model> disListData = new ArrayList<Alarm433Model>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host context; the subclasses use it for inflating views, dialogs, resources and
        // casting to Activity.
        context = this.getContext();
        eventManager = EventManager.getEventManager();

        /** 语言 */
        lanIndex = PreferencesUtil.getInt(context, "language_set", 0);
        // Runs on every onCreate, before a subclass inflates its views, so text looked up
        // afterwards uses the chosen language.
        setLan(lanIndex);
    }

    /** 设置语言 */
    public void setLan(int index) {
        // Changes the shared Resources configuration in place and pushes it with
        // updateConfiguration. For example, index 2 sets Locale.ENGLISH, so getTextString returns
        // English strings. An index outside 0 to 12 keeps the current locale but still updates.
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        if (index == 0) {
            config.locale = Locale.getDefault();
        } else if (index == 1) {//中文
            config.locale = Locale.CHINESE;
        } else if (index == 2) {//英文
            config.locale = Locale.ENGLISH;
        } else if (index == 3) {// 意大利
            config.locale = new Locale("IT", "it", "");
        } else if (index == 4) {// 德国
            config.locale = new Locale("DE", "de", "");
        } else if (index == 5) {// 法国
            config.locale = new Locale("FR", "fr", "");
        } else if (index == 6) {//荷兰
            config.locale = new Locale("NL", "nl", "");
        } else if (index == 7) {//葡萄牙
            config.locale = new Locale("PT", "pt", "");
        } else if (index == 8) {//日本
            config.locale = Locale.JAPAN;
        } else if (index == 9) {
            config.locale = new Locale("ES", "es", "");
        } else if (index == 10) {
            config.locale = new Locale("RU", "ru", "");
        } else if (index == 11) {
            config.locale = new Locale("VI", "vn", "");
        } else if (index == 12) {
            config.locale = new Locale("el", "GR", "");
        }

        resources.updateConfiguration(config, dm);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Must run before showCustomProgressDialog, which needs progressView and tvMessage.
     */
    protected void initProgressDialogView() {
        progressView = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        tvMessage = (TextView) progressView.findViewById(R.id.tv_message_toast);
    }

    protected void showCustomProgressDialog(String msg) {
        // Shows an indeterminate, non-cancelable dialog, replaces its content with progressView,
        // and then makes it cancelable. The message goes into tvMessage, not into the dialog's own
        // message.
        progressDialog = null;
        progressDialog = ProgressDialog.show(context, "", "", true, false);
        progressDialog.setContentView(progressView);
        progressDialog.setCancelable(true);
        tvMessage.setText(msg);
    }

    /**
     * Dismisses any showing dialog first; this one can be cancelled, while showProgressDialog1
     * passes false and cannot.
     */
    protected void showProgressDialog(String msg) {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(context, "", msg, true, true);
    }

    protected void showProgressDialog1(String msg) {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(context, "", msg, true, false);
    }

    /**
     * Only a dialog that is showing is dismissed and cleared; one that is not showing keeps its
     * reference.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * percent is a share of the stream maximum, cut down to an int; flags 0 change the volume
     * without showing system volume UI.
     */
    protected void autoSetAudioVolumn(float percent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,(int)(streamMaxVolume * percent), 0);
    }

    /**
     * The target activity reads the extras: "camHandler", "fragment_path" for the fragment class
     * to host, and "fragment_param" for its argument string.
     */
    protected void openActicity(long camHandler, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(CAM_HANDLER, camHandler);
        startActivity(intent);
    }

    protected void openActicity(Class<?> cls, String classPath) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("fragment_path", classPath);
        startActivity(intent);
    }

    protected void openActicity(String param, Class<?> cls, String classPath) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("fragment_path", classPath);
        intent.putExtra("fragment_param", param);
        startActivity(intent);
    }

    /**
     * Because startActivityForResult is called on the Fragment, the result comes back to this
     * fragment's onActivityResult with requestCode.
     */
    protected void openActivityForResult(Class<?> cls, String classPath, int requestCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("fragment_path", classPath);
        startActivityForResult(intent, requestCode);
    }

    /**
     * OK calls onDialogOK(cam, optTag) before dismissing. Cancel, back or a touch outside
     * dismisses without calling the hook.
     */
    protected void showDialog(String msg, final BCamera cam, final int optTag) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        TextView content_txt = (TextView) view.findViewById(R.id.content_txt);
        TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
        TextView cancleBtn = (TextView) view.findViewById(R.id.cancle_btn);

        content_txt.setText(msg);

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
                onDialogOK(cam, optTag);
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

    /**
     * Same as the three-argument version, except hideCancel removes the cancel button so only OK
     * is shown; back and outside touch still dismiss.
     */
    protected void showDialog(String msg, final BCamera cam, final int optTag, boolean hideCancel) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        TextView content_txt = (TextView) view.findViewById(R.id.content_txt);
        TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
        TextView cancleBtn = (TextView) view.findViewById(R.id.cancle_btn);

        if (hideCancel) cancleBtn.setVisibility(View.GONE);

        content_txt.setText(msg);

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
                onDialogOK(cam, optTag);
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

    /**
     * Java picks the overload from the argument's static type, so a BCamera argument goes to the
     * BCamera version; this one calls onDialogOK(Object, int).
     */
    protected void showDialog(String msg, final Object obj, final int optTag) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
        TextView content_txt = (TextView) view.findViewById(R.id.content_txt);
        TextView okBtn = (TextView) view.findViewById(R.id.ok_btn);
        TextView cancleBtn = (TextView) view.findViewById(R.id.cancle_btn);

        content_txt.setText(msg);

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
                onDialogOK(obj, optTag);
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

    /**
     * Empty hooks; subclasses override them to act on the tag from the dialog that was confirmed.
     */
    protected void onDialogOK(BCamera cam, int tag) {}

    protected void onDialogOK(Object obj, int optTag) {}

    /**
     * Reads from the context's resources, whose locale setLan may have changed.
     */
    protected String getTextString(int id) {
        return context.getResources().getString(id);
    }

    protected void showToast(String info) {
        ToastUtils.showToast(context, info);
    }

    /**
     * Does nothing when context is null; otherwise finishes the host activity.
     */
    protected void backFinish() {
        if (context != null) ((Activity)context).finish();
    }
}
