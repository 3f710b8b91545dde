/*
 * Fills each row of a RecyclerView camera list from a List<BCamera>, choosing which buttons show
 * from the camera's status, visitor flag, username, device type and password, and loading its
 * snapshot through the shared ImageLoader. onBindViewHolder stores the holder on the camera as
 * camera.deviceViewHolder and posts messages to mProHandle, which then starts the reconnect
 * spinner (what 0) or hides it (what 1) on that holder. Snapshot clicks go through OnItemListener,
 * which reports the item and, unless status is 1, posts a show message. Clicks on the other
 * controls go through OnFunClickListener, which maps the view id to one OnItemClickListener
 * callback.
 */
package com.camera.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretia.camManager.BCamera;
import com.camera.bean.Contants;
import com.camera.utils.CommonUtils;
import com.camera.utils.ImageLoader;
import com.wiseecamera.R;

import java.util.List;

public class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.DeviceViewHolder> {

    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read it directly, so
     * whoever changes the list must notify the adapter.
     */
    private List<BCamera> mDatas;
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private  int Max_progress=10000;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that builds the
     * adapter. msg.obj must be a DeviceViewHolder. what 0 calls showPregress with arg1, what 1
     * calls hidePregress, and other values do nothing. Because sendMessage only enqueues, the
     * change appears after the current bind returns.
     */
    private Handler mProHandle=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            DeviceViewHolder holder = (DeviceViewHolder) msg.obj;
            switch (msg.what){
                case 0:
                    holder.showPregress(msg.arg1);
                    break;
                case  1:
                    holder.hidePregress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 自定义接口，用于回调按钮点击事件
     */
    public interface OnItemClickListener {
        /**
         * Only snapshot clicks reach this callback, with the position captured when the row was
         * bound.
         */
        void onItemClick(BCamera camera, int postion);
        void onPasswdClick(BCamera camera);
        void onAlarm433Click(BCamera camera);
        void onBfClick(BCamera camera);
        void onMsgClick(BCamera camera);
        void onTFClick(BCamera camera);
        void onSettingClick(BCamera camera);
        void onDeleteClick(BCamera camera);
        /**
         * Fired from the error view only when status is -23, and from the name text and type icon
         * with no status check.
         */
        void onErrUserPwdClick(BCamera camera);
        void onShareQrCode(BCamera camera);
    }

    /**
     * The listener may be null; OnFunClickListener then drops every click.
     */
    public CameraListAdapter(Context context, List<BCamera> datas, OnItemClickListener listener) {
        mContext = context;
        mDatas = datas;
        this.onItemClickListener = listener;
        inflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; passing the parent
        // still applies its layout params to the item root.
        View view = inflater.inflate(R.layout.main_camera_list_item, viewGroup, false);
        final DeviceViewHolder holder = new DeviceViewHolder(view);
        return holder;
    }

    //绑定控件
    @Override
    public void onBindViewHolder(final DeviceViewHolder deviceViewHolder, int pos) {
        // Guards against a position past the end of mDatas, for example when the list shrank
        // before the adapter was notified; the holder then keeps its previous content.
        if (mDatas.size() <= pos) return;
        BCamera camera = mDatas.get(pos);
        // A null or empty device name shows the fixed label IPCAM.
        if (TextUtils.isEmpty(camera.getCameraBean().getDevName()))
            deviceViewHolder.device_name_txt.setText("IPCAM");
        else
            deviceViewHolder.device_name_txt.setText(camera.getCameraBean().getDevName());
        // Links the camera to the holder now showing it, so messages built from
        // camera.deviceViewHolder, here and in OnItemListener, reach this row.
        camera.deviceViewHolder = deviceViewHolder;
       // 为每个item绑定监听器
        deviceViewHolder.snapshot_view.setOnClickListener(new OnItemListener(camera, pos));
        deviceViewHolder.status_txt.setText(Contants.getOnlineStatusString(camera.getStatus(), mContext));

        int status = camera.getStatus();
        // Status 1 gets the red point, hides the placeholder, shows the play icon and finally
        // hides the spinner; every other status takes the else branch.
        if(status == 1) {
            deviceViewHolder.online_status_point.setImageResource(R.drawable.online_status_point_red);
            deviceViewHolder.snapshot_bg.setVisibility(View.GONE);
            deviceViewHolder.week_pwd_view.setVisibility(View.VISIBLE);
            deviceViewHolder.img_play.setVisibility(View.VISIBLE);

            // Full controls only for a non-visitor (visitor 0) whose username equals the camera's
            // admin user; getUsername() must not be null here.
            if((camera.getCameraBean().getVisitor() == 0) && camera.getCameraBean().getUsername().equals(camera.getAdminUser())) {
                deviceViewHolder.setting_btn.setVisibility(View.VISIBLE);
                deviceViewHolder.msg_btn.setVisibility(View.VISIBLE);
                deviceViewHolder.week_pwd_view.setVisibility(View.VISIBLE);

                // Device type 1 shows both alarm buttons; zone arming 0 picks the cf icon and any
                // other value the bf icon. The block at the end of the method repeats this choice
                // and sets the final state.
                if(camera.getCameraBean().getDeviceType() == 1) {
                    deviceViewHolder.bf_btn.setVisibility(View.VISIBLE);
                    deviceViewHolder.alarm_433_btn.setVisibility(View.VISIBLE);
                    if (camera.getZone_arming() == 0) {
                        deviceViewHolder.bf_btn.setImageResource(R.mipmap.alarm433_type_cf);
                    } else {
                        deviceViewHolder.bf_btn.setImageResource(R.mipmap.alarm433_type_bf);
                    }
                } else {
                    deviceViewHolder.bf_btn.setVisibility(View.GONE);
                    deviceViewHolder.alarm_433_btn.setVisibility(View.GONE);
                }

                if(camera.getCameraBean().isTimeline()) {
                    deviceViewHolder.tf_video_btn.setVisibility(View.VISIBLE);
                } else {
                    deviceViewHolder.tf_video_btn.setVisibility(View.GONE);
                }
            } else {
                deviceViewHolder.setting_btn.setVisibility(View.GONE);
                deviceViewHolder.msg_btn.setVisibility(View.GONE);
                deviceViewHolder.bf_btn.setVisibility(View.GONE);
                deviceViewHolder.alarm_433_btn.setVisibility(View.GONE);
                deviceViewHolder.week_pwd_view.setVisibility(View.GONE);
                deviceViewHolder.tf_video_btn.setVisibility(View.GONE);
            }

            // The spinner is hidden through the handler, not directly, so it takes effect on the
            // next loop pass after binding.
            Message msg = new Message();
            msg.obj = camera.deviceViewHolder;
            msg.what = 1;
            mProHandle.sendMessage(msg);
        } else  {
            // Any status other than 1 gets the gray point, the placeholder, and the settings and
            // message buttons, and hides the TF button and password hint.
            deviceViewHolder.online_status_point.setImageResource(R.drawable.online_status_point_gray);
            deviceViewHolder.snapshot_bg.setVisibility(View.VISIBLE);
            deviceViewHolder.setting_btn.setVisibility(View.VISIBLE);
            deviceViewHolder.msg_btn.setVisibility(View.VISIBLE);
            deviceViewHolder.tf_video_btn.setVisibility(View.GONE);
            deviceViewHolder.week_pwd_view.setVisibility(View.GONE);

            // Statuses -23, -15, -3 and -6 hide the spinner; any other non-1 status, for example
            // 0, falls to the last branch and posts what 0, which shows it.
            if(status == -23){
                Message msg = new Message();
                msg.obj = camera.deviceViewHolder;
                msg.what = 1;
                mProHandle.sendMessage(msg);
            }else if(status == -15) {
                Message msg = new Message();
                msg.obj = camera.deviceViewHolder;
                msg.what = 1;
                mProHandle.sendMessage(msg);
            } else if(status == -3) {
                Message msg = new Message();
                msg.obj = camera.deviceViewHolder;
                msg.what = 1;
                mProHandle.sendMessage(msg);
            }else  if(status == -6){
                Message msg = new Message();
                msg.obj = camera.deviceViewHolder;
                msg.what = 1;
                mProHandle.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.obj = camera.deviceViewHolder;
                msg.what = 0;
                mProHandle.sendMessage(msg);
            }
        }

        // The loadImage result overrides the snapshot_bg visibility chosen above: false shows the
        // placeholder and true hides it, whatever the status.
        boolean result = imageLoader.loadImage(camera.getCameraBean().getDevID(), deviceViewHolder.snapshot_view);
        if(!result) {
            deviceViewHolder.snapshot_bg.setVisibility(View.VISIBLE);
        } else {
            deviceViewHolder.snapshot_bg.setVisibility(View.GONE);
        }
 
        // Checks run in order: empty, then CommonUtils.isNumeric, then isChar, then username admin
        // in any case. For example, password 1234 with user admin matches isNumeric first and gets
        // pwd_empty_toast1. If none match, the hint row is hidden, overriding any earlier VISIBLE.
        if(TextUtils.isEmpty(camera.getCameraBean().getPassword())) {
            deviceViewHolder.pwd_week_item.setText(mContext.getResources().getString(R.string.pwd_empty_toast));
        } else if(CommonUtils.isNumeric(camera.getCameraBean().getPassword())) {
            deviceViewHolder.pwd_week_item.setText(mContext.getResources().getString(R.string.pwd_empty_toast1));
        } else if (CommonUtils.isChar(camera.getCameraBean().getPassword())) {
            deviceViewHolder.pwd_week_item.setText(mContext.getResources().getString(R.string.pwd_empty_toast1));
        } else if(camera.getCameraBean().getUsername().equalsIgnoreCase("admin")) {
            deviceViewHolder.pwd_week_item.setText(mContext.getResources().getString(R.string.pwd_empty_toast2));
        }else {
            deviceViewHolder.week_pwd_view.setVisibility(View.GONE);
        }

        // Contants maps the device type to a drawable resource id for the type icon.
        int camera_icon = Contants.getCameraType(camera.getCameraBean().getDeviceType());
        deviceViewHolder.cam_type_iv.setImageResource(camera_icon);

        // The battery icon shows only when checkBattery() is true; Contants maps the level to a
        // drawable.
        if(camera.getCameraBean().checkBattery()) {
            int battery = Contants.getBatteryLable(camera.getCameraBean().getBattery());
            deviceViewHolder.img_battery.setImageResource(battery);
            deviceViewHolder.img_battery.setVisibility(View.VISIBLE);
        }else {
            deviceViewHolder.img_battery.setVisibility(View.GONE);
        }

        // Each of the eleven controls gets a new OnFunClickListener for this camera, replacing the
        // listener from the row's previous camera; the listener routes by view id.
        deviceViewHolder.week_pwd_view.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.bf_btn.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.msg_btn.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.tf_video_btn.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.setting_btn.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.delete_btn.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.err_userpwd_view.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.device_name_txt.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.cam_type_iv.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.alarm_433_btn.setOnClickListener(new OnFunClickListener(camera));
        deviceViewHolder.qrcode_share_btn.setOnClickListener(new OnFunClickListener(camera));

        // Runs after the status branch and decides the alarm buttons last. For type 1 they show
        // whenever the username matches the admin user, regardless of status or visitor flag; any
        // other type hides them.
        if(camera.getCameraBean().getDeviceType() == 1) {
            if (camera.getCameraBean().getUsername().equals(camera.getAdminUser())) {
                deviceViewHolder.bf_btn.setVisibility(View.VISIBLE);
                deviceViewHolder.alarm_433_btn.setVisibility(View.VISIBLE);

               if (camera.getZone_arming() == 0) {
                   deviceViewHolder.bf_btn.setImageResource(R.mipmap.alarm433_type_cf);
                } else {
                    deviceViewHolder.bf_btn.setImageResource(R.mipmap.alarm433_type_bf);
                }
            } else {
                deviceViewHolder.bf_btn.setVisibility(View.GONE);
                deviceViewHolder.alarm_433_btn.setVisibility(View.GONE);
            }
        } else {
            deviceViewHolder.bf_btn.setVisibility(View.GONE);
            deviceViewHolder.alarm_433_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Counts every camera in mDatas, with no filtering.
        return mDatas.size();
    }

    /**
     * Keeps the camera from bind time and reads the adapter's onItemClickListener at click time,
     * so a null listener turns every click into a no-op.
     */
    public class OnFunClickListener implements View.OnClickListener {
        private BCamera camera;

        public OnFunClickListener(BCamera camera) {
            this.camera = camera;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (onItemClickListener == null) return;
            if(id ==R.id.week_pwd_view) {
                onItemClickListener.onPasswdClick(camera);
            } else if(id ==R.id.alarm_433_btn) {
                onItemClickListener.onAlarm433Click(camera);
            } else if(id ==R.id.bf_btn) {
                onItemClickListener.onBfClick(camera);
            } else if(id ==R.id.msg_btn) {
                onItemClickListener.onMsgClick(camera);
            } else if(id ==R.id.tf_video_btn) {
                onItemClickListener.onTFClick(camera);
            } else if(id ==R.id.setting_btn) {
                onItemClickListener.onSettingClick(camera);
            } else if (id ==R.id.delete_btn) {
                onItemClickListener.onDeleteClick(camera);
            } else if (id ==R.id.err_userpwd_view) {
                // The status is read at click time, so the error view forwards only while the
                // camera's status is -23.
                if(camera.getStatus() == -23) {
                    onItemClickListener.onErrUserPwdClick(camera);
                }
            } else if (id ==R.id.device_name_txt || id ==R.id.cam_type_iv) {
                onItemClickListener.onErrUserPwdClick(camera);
            } else if (id == R.id.qrcode_share_btn) {
                onItemClickListener.onShareQrCode(camera);
            }
        }
    }

    /**
     * 每个item对应的holder，负责绑定item的控件
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        FrameLayout snapshot_view;
        TextView status_txt;
        TextView txt_show_progress;
        TextView device_name_txt;
        ImageView online_status_point;
        ImageView snapshot_bg;
        ImageView img_play;
        ImageView img_battery;

        ImageView bf_btn;
        ImageView msg_btn;
        ImageView tf_video_btn;
        ImageView setting_btn;
        ImageView delete_btn;
        ImageView alarm_433_btn;
        ImageView cam_type_iv;

        /**
         * Shown and animated by showPregress and hidden by hidePregress; img_play always takes the
         * opposite visibility.
         */
        ImageButton reconnect_bnt;
        TextView pwd_week_item;
        LinearLayout err_userpwd_view;
        View week_pwd_view;
        View qrcode_share_btn;

        /**
         * Loaded once per holder and reused on every showPregress call.
         */
        Animation refrenshVideoAnim;


        /**
         * Finds each child once so binding does no lookups; if an id is missing from
         * main_camera_list_item, findViewById returns null and that field stays null.
         */
        public DeviceViewHolder(View itemView) {
            super(itemView);
            snapshot_view = (FrameLayout) itemView.findViewById(R.id.snapshot_view);
            status_txt = (TextView) itemView.findViewById(R.id.status_item);
            device_name_txt = (TextView) itemView.findViewById(R.id.device_name_txt);
            online_status_point = (ImageView) itemView.findViewById(R.id.online_status_point);
            snapshot_bg = (ImageView) itemView.findViewById(R.id.snapshot_bg);
            img_play = (ImageView) itemView.findViewById(R.id.img_play);
            img_battery = (ImageView) itemView.findViewById(R.id.img_battery);

            alarm_433_btn = (ImageView) itemView.findViewById(R.id.alarm_433_btn);
            bf_btn = (ImageView) itemView.findViewById(R.id.bf_btn);
            msg_btn = (ImageView) itemView.findViewById(R.id.msg_btn);
            tf_video_btn = (ImageView) itemView.findViewById(R.id.tf_video_btn);
            setting_btn = (ImageView) itemView.findViewById(R.id.setting_btn);
            delete_btn = (ImageView) itemView.findViewById(R.id.delete_btn);
            err_userpwd_view = (LinearLayout) itemView.findViewById(R.id.err_userpwd_view);

            week_pwd_view = (View) itemView.findViewById(R.id.week_pwd_view);
            pwd_week_item = (TextView) itemView.findViewById(R.id.pwd_week_item);
            cam_type_iv = (ImageView) itemView.findViewById(R.id.cam_type_iv);
            qrcode_share_btn = itemView.findViewById(R.id.qrcode_share_btn);
            reconnect_bnt = (ImageButton) itemView.findViewById(R.id.reconnect_bnt);
            txt_show_progress = (TextView) itemView.findViewById(R.id.txt_show_progress);
            refrenshVideoAnim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.refrensh);

        }

        /**
         * Swaps the play icon for the reconnect button and starts its animation; the progress
         * value does not change what is shown.
         */
        public void showPregress(int progress){
            this.img_play.setVisibility(View.GONE);
            this.reconnect_bnt.setVisibility(View.VISIBLE);
            this.reconnect_bnt.startAnimation(refrenshVideoAnim);

        }
        /**
         * Undoes showPregress. clearAnimation stops the running animation before the button is
         * hidden.
         */
        public void hidePregress(){
            this.img_play.setVisibility(View.VISIBLE);
            this.reconnect_bnt.clearAnimation();
            this.reconnect_bnt.setVisibility(View.GONE);
        }
    }

    /**
     * Handles snapshot clicks: it reports the camera and its bind-time position, then, for any
     * status other than 1, posts what 0 so the spinner starts on the holder linked to this camera.
     */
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
            int status = camera.getStatus();
            if(status != 1){
                Message msg = new Message();
                msg.obj = camera.deviceViewHolder;
                msg.what = 0;
                mProHandle.sendMessage(msg);
            }

        }
    }
}
