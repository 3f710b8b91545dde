/*
 * Plays a video file from local storage once the SD-card permission is granted. onCreate takes the
 * path from the "local_path" extra, sizes FullVideoView to the screen and asks for the permission.
 * The granted callback posts a delayed message to mHandle. That handler runs on the main thread
 * and, if the file exists, attaches a MediaController and a completion toast and starts playback.
 */
package com.camera.activity;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.camera.component.FullVideoView;
import com.camera.permission.PermissionUtils;
import com.camera.utils.ToastUtils;
import com.wiseecamera.R;

import java.io.File;

public class PlayLocalVideoActivity extends BaseActivity implements PermissionUtils.OnSdCardListener{

    private View back_btn;
    private String localPath;

    private FullVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_local_video_screen);
        localPath = getIntent().getStringExtra("local_path");
        initView();
        PermissionUtils.requestSdCardPermission(this, this, this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !(this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    private void initView(){
        videoView = (FullVideoView) findViewById(R.id.videoView);
        // 设置视频宽高为屏幕大小
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen's pixel size becomes the class-wide WIDTH and HEIGHT of FullVideoView, and it
        // is set before any video path is given.
        FullVideoView.WIDTH = metrics.widthPixels;
        FullVideoView.HEIGHT = metrics.heightPixels;

        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onSuccess() {
        // The 500 ms delay runs playback after the permission callback has returned; message 0 is
        // the play case in mHandle.
        mHandle.sendEmptyMessageDelayed(0, 500);
    }

    public Handler mHandle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // A missing file leaves the screen without playback and without a message. A
                    // null path makes new File throw NullPointerException, which the catch prints
                    // along with any playback setup error.
                    try {
                        File path= new File(localPath);
                        if(path.exists()){
                            videoView.setMediaController(new MediaController(PlayLocalVideoActivity.this));
                            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());
                            videoView.setVideoPath(localPath);
                            videoView.start();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    ToastUtils.showToast(PlayLocalVideoActivity.this, "no right");
                    break;
            }
        }
    };

    /**
     * Shrinks the view to fit a video that is larger than it in either dimension, keeping the
     * aspect ratio by dividing both sides by the larger ratio, then starts the player. A video
     * that already fits changes nothing and is not started here. For a 1280x720 video in a
     * 1080x1920 view the factors are about 1.185 and 0.375, so 1.185 wins and the view becomes
     * 1080x608.
     */
    public void checkVideo(MediaPlayer mediaPlayer) {
        //根据视屏大小，重新绘制播放界面
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if(videoWidth > videoView.getWidth() || videoHeight > videoView.getHeight()){
            float widthFactor = videoWidth / (float) videoView.getWidth();
            float heightFactor = videoHeight / (float) videoView.getHeight();

            float factor = Math.max(widthFactor, heightFactor);

            videoWidth = (int) Math.ceil(videoWidth / factor);
            videoHeight = (int) Math.ceil(videoHeight / factor);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(videoWidth,videoHeight);
            videoView.setLayoutParams(lp);
            mediaPlayer.start();
        }
    }
    /**
     * Shows a "finish" toast when playback reaches the end; nothing restarts the player.
     */
    class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            showToast("finish");
        }
    }
}
