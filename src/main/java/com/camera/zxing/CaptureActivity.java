/*
 * Runs a QR scan screen: onResume opens the camera and onPause releases it, while the surface
 * callbacks track whether the preview surface exists. The camera and the surface can become ready
 * in either order, so whichever arrives second attaches the preview display. Each preview frame
 * goes through decode with one shared QRCodeReader and a fixed hint map. The first frame that
 * yields text ends the activity.
 */
package com.camera.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.camera.activity.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renretia.util.LogUtil;
import com.wiseecamera.R;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR scanner: shows the phone camera's preview and reads each preview frame (NV21, whose first
 * width*height bytes are the luminance) until a QR code decodes. Its text goes back as the
 * "result" extra with RESULT_OK. Without a camera the screen closes with RESULT_CANCELED.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera reads it to know whether
     * the holder can take the preview yet.
     */
    private boolean hasSurface = false;
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Limits the reader to QR codes and asks for the slower, more thorough search, trading
        // time per frame for more hits.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    private void openCamera() {
        try {
            // Camera.open() with no argument takes the first back-facing camera and returns null
            // when there is none; the exception it throws when the camera is in use joins the same
            // null path.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            LogUtil.printLog("CaptureActivity: no camera");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (hasSurface) {
            setPreviewDisplay();
        }
        // Registered on every open, since closeCamera clears the callback and releases the camera.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the callback before release stops onPreviewFrame from being called on a
            // camera that is being torn down.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            LogUtil.printLog("CaptureActivity: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            setPreviewDisplay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null || cam == null) {
            return;
        }
        // Frame dimensions come from the current preview size; 640x480, for example, means a
        // 307200-byte luminance plane at the front of the NV21 buffer.
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            // Stops further frames, so a second decode cannot set the result again while finish is
            // pending.
            cam.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.putExtra("result", text);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * The text of the QR code in the frame, or null when none can be read.
     */
    private String decode(byte[] data, int width, int height) {
        // A buffer shorter than one luminance plane, for instance 300000 bytes for a 640x480
        // frame, cannot be read and counts as no code.
        if (data.length < width * height) {
            return null;
        }
        // The crop is the whole frame with no mirroring, so the code must be readable in the
        // preview's own orientation.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reader is shared across frames, so it is reset after every attempt, whether it
            // succeeded or not.
            reader.reset();
        }
    }
}
