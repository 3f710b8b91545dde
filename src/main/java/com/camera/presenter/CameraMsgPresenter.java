/*
 * Loads and shows the messages of one camera. initCameraMsgPresenter must run after bindView,
 * because it needs cameraManager and context, and before any load. Stored lists come from
 * MessageDao on the pool. TF lists are asked of the camera and arrive later in onRecordFileList:
 * tfListType decides how an answer is shaped, and tfListPending decides whether it is this
 * presenter's. A download is a playback into a local file, run in this order: setbRecordLoading
 * allows progress, startLoadRecord opens the playback, onRecordLoading forwards progress, and
 * stopLoadRecord closes it and stores the finished file.
 */
package com.camera.presenter;

import android.content.Intent;
import android.net.Uri;

import com.camera.utils.FileHelper;
import com.camera.utils.MsgImageLoader;
import com.camera.view.ICameraMsgView;
import com.renretia.camManager.BCamera;
import com.renretia.camManager.MessageBean;
import com.renretia.db.MessageDao;
import com.renretia.util.FileUtil;
import com.renretia.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The messages of one camera: its stored alarms (msgType 3), pictures (1) and local videos (2)
 * from MessageDao, and what its TF card holds: the recordings of a day (shown as type 4), the
 * alarm recordings of a day as the TF alarm log (11), and the download of a recording. Lists are
 * newest first, the first message of each day carrying its date. View calls run on the main
 * thread.
 */
public class CameraMsgPresenter extends BasePresenter<ICameraMsgView> {

    /**
     * groupData reuses this one formatter for the day heading of every message.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String camID;
    private BCamera camera;
    private MessageDao messageDao;
    /** What the last TF list request is for: 4 the recordings, 11 the alarm log. */
    private volatile int tfListType = 4;
    /** TF list requests of this presenter not answered yet; other presenters' answers are not its own. */
    private final AtomicInteger tfListPending = new AtomicInteger();
    private volatile boolean bRecordLoading = false;
    /**
     * Total bytes of the running download, as passed to setbRecordLoading, sent along with each
     * progress update.
     */
    private long recordLoadingSize = 0;

    public void initCameraMsgPresenter(String camID) {
        this.camID = camID;
        // camera is null when camID is unknown; the TF and download methods then do nothing or
        // return "".
        camera = cameraManager.getCamera(camID);
        messageDao = MessageDao.getInstance(context);
    }

    public void loadAlarmList() {
        loadStoredList(3);
    }

    public void loadPictureList() {
        loadStoredList(1);
    }

    public void loadLocalVideoList() {
        loadStoredList(2);
    }

    private void loadStoredList(final int msgType) {
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<MessageBean> list = messageDao.getMessageList(camID, msgType);
                // Only local videos get thumbnails, built from their files on the pool before the
                // list is posted.
                if (msgType == 2) {
                    for (MessageBean bean : list) {
                        bean.setThumbnailBitmap(MsgImageLoader.getInstance().getThumbnail(bean.getLocalPath()));
                    }
                }
                // Stored times are already in ms, hence a factor of 1 for grouping; stored lists
                // are not re-sorted here.
                showList(groupData(list, 1), msgType);
            }
        });
    }

    /** Removes the message and its file. */
    public void deleteMsg(MessageBean bean) {
        // The row and its file are removed, but nothing is posted to the view.
        messageDao.delete(bean.getId());
        FileUtil.deleteFile(bean.getLocalPath());
    }

    // ------------------------------------------------------------ TF card

    /** The recordings of a day (month 1-12); answered as loadDataComplete(list, 4), also when empty. */
    public void loadTfVideo(int year, int month, int day) {
        // Set before the request, so the shape of an answer follows whichever type was requested
        // last.
        tfListType = 4;
        if (null != camera) {
            // Counted before sending, so an answer that arrives at once still finds a pending
            // request.
            tfListPending.incrementAndGet();
            // The same day is given as start and end, so a single day is listed.
            camera.getTfVideoList(year, month, day, year, month, day);
        }
    }

    /** The alarm recordings of a day (month 1-12); answered as loadDataComplete(list, 11). */
    public void loadTfAlarmLog(int year, int month, int day) {
        tfListType = 11;
        if (null != camera) {
            tfListPending.incrementAndGet();
            camera.getTfVideoList(year, month, day, year, month, day);
        }
    }

    /**
     * An alarm picture on the card. The camera has no command that sends a picture from its card,
     * so nothing is fetched and loadAlarmImgComplete does not come.
     */
    public void getTfImage(String fileName) {
        LogUtil.printLog("CameraMsgPresenter getTfImage: not served by the camera, " + fileName);
    }

    @Override
    public void onRecordFileList(long camHandler, String result) {
        if (null == camera || camHandler != camera.getCamHandler()
                || tfListPending.getAndUpdate(n -> Math.max(0, n - 1)) == 0) {
            return;
        }
        // Read once, so every item of this answer is shaped the same way even if a new request
        // changes tfListType meanwhile.
        int type = tfListType;
        List<MessageBean> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(result).getJSONArray("array");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // record_time0 arrives as a string and is parsed. A bad item jumps to the catch,
                // so the items parsed before it are still shown.
                MessageBean bean = recordBean(item.getString("record_name0"),
                        Long.parseLong(item.getString("record_time0")), item.getInt("record_size0"),
                        item.getInt("record_second0"), item.getInt("record_alarm0"));
                if (type == 4) {
                    list.add(bean);
                } else if (bean.getRecord_alarm() != 0) {
                    // The log lists times in ms and the alarm's type, as the stored alarms do.
                    bean.setMsgType(11);
                    // Record times are epoch seconds, so they are scaled to ms; 90 becomes 90000.
                    bean.setTime(bean.getTime() * 1000L);
                    bean.setAlarmType(alarmType(bean.getVideoType()));
                    // An empty local path marks that no local file exists for the item.
                    bean.setLocalPath("");
                    list.add(bean);
                }
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Sorting by the raw time value comes before grouping, because groupData dates the first
        // item of each day and needs newest first.
        sortNewestFirst(list);
        // Type 4 items keep their times in seconds, so grouping scales them by 1000; type 11 items
        // were already changed to ms above.
        showList(groupData(list, type == 4 ? 1000L : 1L), type);
    }

    /** A recording of the card; its time in epoch seconds, its type from the "_N." suffix of its name. */
    private MessageBean recordBean(String path, long time, int size, int second, int alarm) {
        MessageBean bean = new MessageBean();
        bean.setMsgType(4);
        bean.setDid(camID);
        bean.setDeviceName(camera.getCameraBean().getDevName());
        bean.setMessage(camera.getCameraBean().getDevName());
        bean.setTfPath(path);
        bean.setTime(time);
        bean.setVideoSize(size);
        bean.setRecord_second(second);
        bean.setRecord_alarm(alarm);
        // Pairs of name suffix and video type, checked in order; a later match overrides an
        // earlier one, and 3 is kept when none matches. For example, "rec_2.mp4" contains "_2.",
        // giving video type 5, which alarmType turns into 2.
        int[][] suffixes = {{1, 4}, {2, 5}, {5, 6}, {4, 7}, {6, 8}, {9, 9}, {10, 10}};
        bean.setVideoType(3);
        for (int[] suffix : suffixes) {
            if (path.contains("_" + suffix[0] + ".")) {
                bean.setVideoType(suffix[1]);
            }
        }
        return bean;
    }

    /** Contants' alarm type of a recording's video type: motion 2, audio 4, PIR 6, doorbell 10. */
    private int alarmType(int videoType) {
        switch (videoType) {
            case 5:
                return 2;
            case 7:
                return 4;
            case 8:
                return 6;
            case 10:
                return 10;
            // Every other video type, the default 3 included, gives alarm type 0.
            default:
                return 0;
        }
    }

    /** Announces a download of total bytes (or its end). */
    public void setbRecordLoading(boolean isLoading, long totalSize) {
        // volatile because onRecordLoading reads it on the event thread; progress is ignored while
        // it is false.
        bRecordLoading = isLoading;
        recordLoadingSize = totalSize;
        if (null != camera) {
            camera.setbRecordLoading(isLoading);
            camera.setRecordLoadingSize(totalSize);
        }
    }

    /**
     * Starts downloading TF recording tfPath; returns the local file it is written to, or "" when
     * the camera is not online.
     */
    public String startLoadRecord(String tfPath) {
        if (null == camera || camera.getStatus() != 1) {
            return "";
        }
        // The name is built from the current time, camID and the next video number. For example,
        // with 3 stored videos it ends in _4.mp4.
        int count = messageDao.getVideoCount(camID) + 1;
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = FileHelper.VIDEO_PATH + name + "_" + camID + "_" + count + ".mp4";
        // The path is returned as soon as the playback is opened, before any data has arrived.
        camera.OpenPlayBack(fileName, tfPath);
        return fileName;
    }

    /**
     * Ends the download of tfPath. With a local path the file is complete: it is stored as a local
     * video ("tf_download"); null means cancelled.
     */
    public void stopLoadRecord(String tfPath, String localPath) {
        if (null == camera) {
            return;
        }
        camera.ClosePlayBack(tfPath);
        // Stops progress forwarding whether the download completed or was cancelled.
        setbRecordLoading(false, 0);
        if (localPath != null) {
            MessageBean bean = new MessageBean();
            bean.setMsgType(2);
            bean.setMessage("tf_download");
            bean.setTime(System.currentTimeMillis());
            bean.setLocalPath(localPath);
            bean.setDeviceName(camera.getCameraBean().getDevName());
            bean.setDid(camID);
            messageDao.insert(bean);
            // The media scanner broadcast lets the new file show up in the device's media apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(localPath)));
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onRecordLoading(long camHandler, final long param) {
        // Progress from other cameras, or progress while no download is allowed, is dropped.
        if (null == camera || camHandler != camera.getCamHandler() || !bRecordLoading) {
            return;
        }
        // Copied to a final local so the lambda reports the size as it is at this event.
        final long total = recordLoadingSize;
        postToView(view -> view.onRecordLoading(total, param));
    }

    @Override
    public void onDestory() {
        // Drops every call still queued on this presenter's handler, list results not yet
        // delivered included.
        mainHandler.removeCallbacksAndMessages(null);
    }

    // ------------------------------------------------------------ lists

    private void showList(final List<MessageBean> list, final int type) {
        postToView(view -> view.loadDataComplete(list, type));
    }

    private void sortNewestFirst(List<MessageBean> list) {
        Collections.sort(list, new Comparator<MessageBean>() {
            @Override
            public int compare(MessageBean lhs, MessageBean rhs) {
                return Long.compare(rhs.getTime(), lhs.getTime());
            }
        });
    }

    /** Dates the first message of each day (the list is newest first; time * msPerUnit is ms). */
    private List<MessageBean> groupData(List<MessageBean> list, long msPerUnit) {
        String last = null;
        for (MessageBean bean : list) {
            // For example, with two items from one day followed by one from the day before, the
            // first and third get their dates and the second gets null.
            String day = dayFormat.format(new Date(bean.getTime() * msPerUnit));
            bean.setDate(day.equals(last) ? null : day);
            last = day;
        }
        return list;
    }
}
