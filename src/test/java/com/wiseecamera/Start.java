/*
 * Starts the cloud server and points Constants.BaseUrl at it before resetting the simulated
 * cameras, so that any later server call from the app reaches it. The app is launched through a
 * launcher intent, the splash is drawn, and the main looper is advanced 2 s. The intent that the
 * splash then started is followed to MainActivity, and the service intent that MainActivity
 * started is used to create CamService and send it one start command. Twenty rounds of P2P
 * flushing and looper idling then let the cameras connect before the main screen is printed and
 * drawn.
 */
package com.wiseecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.camera.Common.Constants;
import com.camera.activity.IndexActivity;
import com.camera.camservice.CamService;
import com.camera.fragment.MainActivity;
import com.cloud.server.CloudServer;
import com.p2p.sdk.P2PApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start (README, "Start"): launches the app in Robolectric as a launcher would, with the
 * simulated cameras (stubs/cameras.json) and the cloud server of stubs/ running: CamApp, the
 * splash (IndexActivity), after 2 s MainActivity, which starts CamService. It prints the view tree
 * of each screen and writes target/start-index.png and target/start-main.png.
 * Not a test of a job; surefire runs it only when asked by name (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        CloudServer server = CloudServer.start();
        Constants.BaseUrl = server.getBaseUrl();
        P2PApi.reset();
        System.out.println("cloud server: " + Constants.getBaseUrl());
        System.out.println("simulated cameras: " + P2PApi.getCameras().size());

        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // An explicit component, together with ACTION_MAIN and CATEGORY_LAUNCHER, gives
        // IndexActivity the same intent a home screen would send.
        launcher.setClassName(CamApp.getContext(), IndexActivity.class.getName());
        Activity index = Robolectric.buildActivity(IndexActivity.class, launcher).setup().get();
        show("IndexActivity", index, "start-index.png");

        // idleFor moves the looper's clock 2 s ahead, so delayed posts of the splash run without
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(index).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Intent service = shadowOf(main).getNextStartedService();
        // startCommand(0, 1) passes flags 0 and start id 1, as the first start of a service would.
        CamService camService = Robolectric.buildService(CamService.class, service).create().startCommand(0, 1).get();
        // Each round flushes P2P work, advances the looper 100 ms and sleeps 20 ms of real time
        // for the other threads. That adds up to 2 s of looper time in about 400 ms of wall clock.
        for (int i = 0; i < 20; i++) {
            P2PApi.flush();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("splash finished: " + index.isFinishing() + ", " + camService.getClass().getSimpleName()
                + " running");
        show("MainActivity", main, "start-main.png");
    }

    private static void show(String name, Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("---- " + name + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        print(root, "");
        // Bitmap.createBitmap throws IllegalArgumentException for a width or height of 0, so the
        // decor view must already have been laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist.
        File file = new File("target", png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and Android ignores the quality value of 100 for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- picture: " + file.getAbsolutePath());
    }

    /** One line per shown view: class, id, place and size, text. */
    private static void print(View view, String indent) {
        // A hidden view, whether INVISIBLE or GONE, is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for an
            // id that is not in the resources, such as one set at runtime, and the line then shows
            // the number instead.
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" #").append(view.getId());
            }
        }
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of depth adds two spaces to the indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
