/*
 * Runs as a sticky background service that turns camera alarm callbacks into stored messages,
 * alerts and saved pictures. onCreate schedules a repeating restart, sets up the camera, message
 * and event managers, and registers cameraEvent from a pool thread. An alarm passes through
 * alarmEvent, which filters by camera state, inserts a message record, remembers its id in sanpMap
 * and calls GetCameraParam on the camera, then may call showNotification. A later snapshot
 * callback decodes the picture and, only when an id for that handle is waiting in sanpMap, writes
 * it to disk and attaches its path to that record. pauseHandler runs the delayed clean-ups:
 * clearing a camera's alarm flag and cancelling notification 1000.
 */
package com.camera.camservice;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.renretia.camManager.BCamera;
import com.renretia.camManager.CameraEvent;
import com.renretia.camManager.CameraManager;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.LogUtil;
import com.renretia.util.PreferencesUtil;
import com.camera.activity.CameraLandscapePreview;
import com.camera.activity.CameraPlayActivity;
import com.camera.activity.DoorbellNotifyActivity;
import com.camera.bean.Contants;
import com.camera.event.EventManager;
import com.camera.utils.FileHelper;
import com.threadpool.ThreadPoolExecutor;
import com.wiseecamera.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CamService extends Service {
    private ThreadPoolExecutor poolExecutor;
    private NotificationManager mCustomMgr;
    private MediaPlayer mediaPlayer;
    private CameraManager cameraManager;
    private EventManager eventManager;
    private MessageDao messageDao;
    private boolean isSnapShot = false;
    /**
     * Maps a camera handle to the id of the message record waiting for its picture; a second alarm
     * on the same handle before a snapshot arrives overwrites the earlier id, and that earlier
     * record keeps its empty local path.
     */
    private Map<Long, Integer> sanpMap = new HashMap<>();
    /**
     * Gives the hour and minute shown in the notification and passed to the doorbell screen.
     */
    private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    /**
     * Builds the timestamp prefix of saved alarm picture names.
     */
    private SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
    public final static String ONCLICK = "com.wiseecamera.alarm.onclick";
    private AlarmManager mAlarmManager = null;
    private PendingIntent mPendingIntent = null;
    public static boolean isBackground = false;//是否最小化至后台
    /**
     * Created with no Looper, so it uses the looper of the thread that builds the service. It
     * handles two delayed jobs: what 0 cancels notification 1000, queued 20 s after the insistent
     * alert; what 1 clears the camera's alarm flag, queued 8 s after showNotification sets it.
     */
    private Handler pauseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                mCustomMgr.cancel(1000);
            } else if (msg.what == 1) {
                BCamera camera = (BCamera) msg.obj;
                camera.setAlarm(false);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The repeating alarm set in onCreate keeps delivering starts here; START_STICKY asks the
        // system to recreate the service after it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        // The PendingIntent targets this service, so every 30-second firing of the inexact RTC
        // alarm is just a start request that keeps it running; RTC does not wake the device, so
        // firings wait until it is awake.
        Intent i = new Intent(getApplicationContext(), CamService.class);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        mPendingIntent = PendingIntent.getService(this, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        long triggerTime = System.currentTimeMillis();
        mAlarmManager.setInexactRepeating(AlarmManager.RTC, triggerTime, 30 * 1000, mPendingIntent);
        super.onCreate();
        mCustomMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        messageDao = MessageDao.getInstance(getApplicationContext());
        cameraManager = CameraManager.getDeviceManager(getApplicationContext());
        poolExecutor = ThreadPoolExecutor.getThreadPool(10);
        eventManager = EventManager.getEventManager();
        // initialize runs on the main thread before the pool task, and the listener is registered
        // only after initCameraManager returns, so no alarm or snapshot callbacks reach this
        // service until then.
        cameraManager.initialize();
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cameraManager.initCameraManager();
                cameraManager.registerEventListener(cameraEvent);
            }
        });
        System.out.println("-------onCreate-------");
    }

    private void forwardCam(BCamera camera) {
        if (camera.getCameraBean().getDeviceType() == 0) {
            Intent intent = new Intent(this, CameraPlayActivity.class);
            intent.putExtra("camHandler", camera.getCamHandler());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Camera resources are shut down first, because the next two calls end the whole process
        // and nothing after them runs.
        cameraManager.onDestory();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    private CameraEvent cameraEvent = new CameraEvent() {
        @Override
        public void onCameraSnapShotEvent(long camHandler, byte[] picData, int picLen) {
            saveSnapShot(camHandler, picData, picLen);
        }

        @Override
        public void onAlarmEvent(long camHandler, String msg) {
            LogUtil.printLog("onAlarmEvent --->alarmMsg == " + msg);
            // Locks the listener object, while alarmEvent then locks the service, so string alarms
            // are serialized against each other here before also contending with integer alarms on
            // the service lock.
            synchronized (this) {
                alarmEvent(camHandler, msg, 0);
            }
        }

        @Override
        public void onAlarmEvent(long camHandler, int alarmType) {
            // An empty message skips the JSON parsing in alarmEvent, so devname and name stay
            // empty and the text becomes two spaces followed by the alarm text.
            alarmEvent(camHandler, "", alarmType);
        }
    };

    /**
     * Worked example: msg
     * {"alarmtype":9,"param":"{\"alarm433type\":5,\"name\":\"x\"}","devname":"Gate"} gives
     * alarmType 5, name "x", devname "Gate", and content "Gate x " plus the text for type 5. If
     * parsing fails partway, any values read before the failure are kept.
     */
    private void alarmEvent(long camHandler, String msg, int alarmType) {
        String devname = "";
        String name = "";
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject object = new JSONObject(msg);
                alarmType = object.getInt("alarmtype");
                String param = object.getString("param");
                devname = object.getString("devname");
                if (alarmType == 9) {
                    JSONObject sensorObj = new JSONObject(param);
                    alarmType = sensorObj.getInt("alarm433type");
                    name = sensorObj.getString("name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Alarms for handles the manager does not know, or for cameras whose status is anything
        // other than 1, are dropped without a record or notification.
        BCamera camera = cameraManager.getCamera(camHandler);
        if (camera == null)
            return;
        // Everything from the state checks to the notification runs under the service lock, so
        // alarms are handled one at a time; the 500 ms sleep below holds that lock too.
        synchronized (this) {
            if (camera.getStatus() == -23)
                return;
            if (camera.getStatus() != 1)
                return;
            if (camera.getCameraBean().getDeviceType() == 2) {  //门铃
                LogUtil.printLog("isPlaying ==" + camera.isPlaying());
                if (camera.isPlaying()) return;
                LogUtil.printLog("isDoorbellCall ==" + camera.isDoorbellCall());
                // When no call is active yet, it waits 500 ms and checks again, so an alarm that
                // arrives as a call starts is dropped instead of raising a second alert; the first
                // alarm to get past both checks marks the call.
                if (!camera.isDoorbellCall()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (camera.isDoorbellCall()) return;
                camera.setDoorbellCall(true);
            }
            String content = Contants.getAlarmMsgForType(this, alarmType);
            // Types with no alarm text produce no record and no notification.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            content = devname + " " + name + " " + content;
            MessageBean bean = new MessageBean();
            bean.setAlarmType(alarmType);
            bean.setDid(camera.getCameraBean().getDevID());
            bean.setMessage(content);
            bean.setTime(System.currentTimeMillis());
            bean.setLocalPath("");
            bean.setRead(0);
            bean.setDeviceName(camera.getCameraBean().getDevName());
            bean.setMsgType(3);
            // The id returned by insert is kept so saveSnapShot can later attach the picture path
            // to this same record.
            int id = messageDao.insert(bean);
            sanpMap.put(camHandler, id);
            isSnapShot = true;
            camera.GetCameraParam(24597);

            // The preference defaults to true, so notifications appear unless the user has turned
            // them off.
            if (PreferencesUtil.getBoolean(this, "alarm_toast", true)) {
                showNotification(camera, content, alarmType);
            }
        }
    }

    /**
     * Every alert uses notification id 1000, so each new one replaces the last. A channel's sound
     * is fixed once it exists, so each device type and alarm type has a channel of its own, made
     * with that alarm's sound; later calls can change its name but not its importance, lights,
     * vibration or sound.
     */
    private void showNotification(BCamera camera, String content, int alarmType) {
        // Non-doorbell devices open CameraLandscapePreview for the camera's handle; doorbell
        // devices open DoorbellNotifyActivity with id, time, text and alarm type as extras.
        String time_str = format.format(new Date());
        PendingIntent pendingIntent = null;
        Intent intent = null;
        if (camera.getCameraBean().getDeviceType() == 2) {
            intent = new Intent(this, DoorbellNotifyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("camID", camera.getCameraBean().getDevID());
            intent.putExtra("time", time_str);
            intent.putExtra("message", content);
            intent.putExtra("type", alarmType);
        } else {
            if (camera != null){
                intent = new Intent(this, CameraLandscapePreview.class);
                intent.putExtra("camHandler", camera.getCamHandler());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The old notification 1000 is cancelled before this one is posted, so it comes up
                // as a new alert rather than a silent update.
                if (mCustomMgr != null)
                    mCustomMgr.cancel(1000);
            }
        }

        String appName = getResources().getString(R.string.app_name);
        // Example: device type 1 with alarm type 84 gives channel "1000_1_84".
        String channelId = "1000_" + camera.getCameraBean().getDeviceType() + "_" + alarmType;
        String channelName = appName + " " + content;//组名
        int importance = NotificationManager.IMPORTANCE_HIGH;// 重要性
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        // 设置组描述
        channel.setDescription("");
        // LED灯
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        // 是否允许震动
        channel.enableVibration(true);
        // 这里可以通过setVibrationPattern()方法设置震动的模式
        channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        Notification.Builder builder = new Notification.Builder(this,channelId)
                .setContentTitle(appName + " " + content)
                .setSmallIcon(R.mipmap.app)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app))
                .setContentText("")
                .setAutoCancel(true);
        Notification notification = builder.build();
        // With a channel attached, the channel's lights, vibration and sound are what Android
        // applies; these legacy LED and flag fields are set alongside them.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 1000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        RemoteViews expandedView = null;

        // Every notification uses the same request code, so with FLAG_UPDATE_CURRENT a new alert
        // for the same activity class replaces the extras of the earlier pending intent; tapping
        // an older alert then opens with the newest extras.
        pendingIntent = PendingIntent.getActivity(this, R.mipmap.app,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView = new RemoteViews(this.getPackageName(),
                R.layout.notification_layout);

        notification.contentIntent = pendingIntent;
        notification.contentView = expandedView;
        notification.contentView.setTextViewText(R.id.no_title, appName);
        notification.contentView.setTextViewText(R.id.no_content, content);
        notification.contentView.setTextViewText(R.id.no_time, time_str);
        notification.contentView.setImageViewResource(R.id.no_img, R.mipmap.app);

        // 按设备类型和报警类型选择提示音
        if (camera.getCameraBean().getDeviceType() == 2) {
            if (alarmType == 6) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296256");
                notification.sound = uri;
            } else {
                // The assignment replaces the flags set above, so this alert carries only
                // FLAG_INSISTENT and repeats its sound; the what 0 message queued for 20 s later
                // cancels it.
                notification.flags = Notification.FLAG_INSISTENT;
                pauseHandler.sendEmptyMessageDelayed(0, 20 * 1000);
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296270");
                notification.sound = uri;
            }
        } else if (camera.getCameraBean().getDeviceType() == 1) {
            if (alarmType == 83) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296257");
                notification.sound = uri;
            } else if (alarmType == 84) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296266");
                notification.sound = uri;
            } else if (alarmType == 87) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296258");
                notification.sound = uri;
            } else if (alarmType == 89) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296258");
                notification.sound = uri;
            } else if (alarmType == 90) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296258");
                notification.sound = uri;
            } else if (alarmType == 85) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296258");
                notification.sound = uri;
            } else if (alarmType == 86) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296265");
                notification.sound = uri;
            } else if (alarmType == 88) {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296265");
                notification.sound = uri;
            } else {
                Uri uri = Uri.parse("android.resource://"
                        + getPackageName() + "/2131296256");
                notification.sound = uri;
            }
        } else {
            Uri uri = Uri.parse("android.resource://"
                    + getPackageName() + "/2131296256");
            notification.sound = uri;
        }
        // The sound chosen above is copied to the channel before it is created, which is why
        // selection must come first.
        channel.setSound(notification.sound, notification.audioAttributes);
        mCustomMgr.createNotificationChannel(channel);
        // Wakes the screen for the alert before posting.
        acquire();

        mCustomMgr.notify(1000, notification);
        // Doorbells, cameras not playing, or a missing event manager get a local alarm flag that
        // clears after 8 s; the flag is only set when not already set, so alarms within those 8 s
        // queue no extra clears. A playing non-doorbell camera hands the alert to eventManager
        // instead.
        if (camera.getCameraBean().getDeviceType() == 2 || !camera.isPlaying()
                || eventManager == null) {
            if (!camera.isAlarm()) {
                camera.setAlarm(true);
                Message msg = pauseHandler.obtainMessage();
                msg.obj = camera;
                msg.what = 1;
                pauseHandler.sendMessageDelayed(msg, 8000);
            }
        } else {
            eventManager.alarmEvent(camera, content, alarmType);
        }
    }

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken; releasing it at once with
     * ON_AFTER_RELEASE leaves the screen on for a short while afterwards instead of holding the
     * lock.
     */
    public void acquire() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "BridgeService");
        mWakeLock.acquire();
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }


    /**
     * Decoding and saving run under the sanpMap lock so two snapshots cannot save against the same
     * pending id at once.
     */
    private void saveSnapShot(long camHandler, byte[] picData, int picLen) {
        synchronized (sanpMap) {
            Bitmap bm = null;
            // 132 * 3 * 256 is 101376 bytes; a 150000-byte picture exceeds it and is decoded with
            // inSampleSize 2, at half width and half height, cutting memory to about a quarter.
            if (picLen > (132 * 3 * 256)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 2;
                bm = BitmapFactory.decodeByteArray(picData, 0, picLen, options);
            } else {
                bm = BitmapFactory.decodeByteArray(picData, 0, picLen);

            }
            if (bm == null)
                return;
            // Snapshots arriving while no alarm is pending are decoded and then discarded.
            if (!sanpMap.isEmpty()) {
                saveSnapShot(bm, camHandler);
            }
        }
    }

    private void saveSnapShot(final Bitmap foregroundBitmap, final long camHandler) {
        if (foregroundBitmap == null) {
            Integer id = sanpMap.get(camHandler);
            if (id == null) {
                return;
            }
            messageDao.delete(id);
            return;
        }
        if (sanpMap == null)
            return;
        BCamera camera = cameraManager.getCamera(camHandler);
        if (camera == null) {
            return;
        }
        // Only a handle with a pending alarm id gets its picture saved; pictures for other cameras
        // return here.
        Integer id = sanpMap.get(camHandler);
        if (id == null) {
            return;
        }
        // The sequence number is one more than the stored picture count for the device, so with 4
        // pictures the name is the timestamp, "_", the device id and "_alarm_5.jpg".
        int num = messageDao.getPictureCount(camera.getCameraBean().getDevID()) + 1;

        String fileName = format1.format(new Date()) + "_" + camera.getCameraBean().getDevID() + "_alarm_" + num + ".jpg";
        String path = FileHelper.savePicturetoDisk(foregroundBitmap, fileName);
        // When writing fails the id stays in sanpMap, so the next snapshot for that handle can
        // still fill the record.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        messageDao.setPicturePaht(id, path);
        // The entry is removed only after the path is stored, so each alarm record receives at
        // most one picture.
        sanpMap.remove(camHandler);
        // Asks the media scanner to index the new file so it shows up in the device's gallery
        // apps.
        Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        it.setData(uri);
        sendBroadcast(it);
    }

    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ONCLICK)) {
                String camID = intent.getStringExtra("camID");
                BCamera camera = cameraManager.getCamera(camID);
                camera.setAlarm(true);
                CamService.this.startActivity(intent);
                Message msg = pauseHandler.obtainMessage();
                msg.obj = camera;
                msg.what = 1;
                pauseHandler.sendMessageDelayed(msg, 8000);
            }
        }

    };

}
