/*
 * Drives the three ways to add a camera, manual input, LAN search and QR scan, against the
 * simulated P2PApi and the CameraManager from AppTestBase. Each path ends either with a camera in
 * the manager that then connects (status 1), or with a toast and nothing stored. Input screens are
 * opened through CommonActivity with fragment_path and an optional fragment_param. The scan path
 * goes through MainActivity's add tab and a CaptureActivity result, and the scanner itself is fed
 * a synthetic preview frame that holds a real QR code.
 */
package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.camera.AppTestBase;
import com.camera.activity.Camera360PlayActivtity;
import com.camera.activity.CommonActivity;
import com.camera.event.Event;
import com.camera.event.EventManager;
import com.camera.zxing.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.p2p.sdk.P2PApi;
import com.renretia.camManager.BCamera;
import com.wiseecamera.CamApp;
import com.wiseecamera.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Adding cameras: manual input, LAN search and QR scan. */
public class AddCameraTest extends AppTestBase {

    private static Activity open(String fragment, String param) {
        Intent intent = new Intent(CamApp.getContext(), CommonActivity.class);
        intent.putExtra("fragment_path", fragment);
        intent.putExtra("fragment_param", param);
        Activity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        waitFor(() -> true);
        return activity;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(int id) {
        return CamApp.getContext().getString(id);
    }

    @Test
    public void manualAddStoresTheCameraAndItConnects() {
        Activity a = open("com.camera.fragment.Add_InputFragment", null);
        type(a, R.id.name_item, "Porch");
        // Typed in lower case but looked up in upper case below, so the id is upper-cased before
        // it is stored.
        type(a, R.id.did_item, "how-000001-aaaaa");
        type(a, R.id.username_item, "admin");
        type(a, R.id.passwd_item, "123456");
        a.findViewById(R.id.done_btn).performClick();

        waitFor(() -> a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        BCamera camera = manager().getCamera("HOW-000001-AAAAA");
        assertEquals("Porch", camera.getCameraBean().getDevName());
        // Type 0 is what is stored when no type is chosen, matching the ipc label shown at first
        // in the next test.
        assertEquals(0, camera.getCameraBean().getDeviceType());
        waitFor(() -> camera.getStatus() == 1);
    }

    @Test
    public void manualAddChecksIdAndUser() {
        Activity a = open("com.camera.fragment.Add_InputFragment", null);
        a.findViewById(R.id.done_btn).performClick();
        // The checks come in order: missing id first, then missing user. No password is asked for
        // before the id format is checked.
        assertEquals(text(R.string.add_input_camid_toast), ShadowToast.getTextOfLatestToast());

        type(a, R.id.did_item, "HOW-000001-AAAAA");
        a.findViewById(R.id.done_btn).performClick();
        assertEquals(text(R.string.add_input_username_toast), ShadowToast.getTextOfLatestToast());

        type(a, R.id.username_item, "admin");
        // Each bad id breaks the format once: the last part one letter short, an underscore for
        // the first dash, an underscore for the second dash.
        for (String bad : new String[]{"HOW-000001-AAAA", "HOW_000001-AAAAA", "HOW-000001_AAAAA"}) {
            // Reset so the assertion reads this click's toast, not one left from the previous
            // pass.
            ShadowToast.reset();
            type(a, R.id.did_item, bad);
            a.findViewById(R.id.done_btn).performClick();
            assertEquals(bad, text(R.string.add_input_camid_err), ShadowToast.getTextOfLatestToast());
        }
        // settle gives a late save or finish the chance to show before the test asserts that
        // nothing happened.
        settle();
        assertFalse(a.isFinishing());
        assertTrue(manager().getCameraList().isEmpty());
    }

    @Test
    public void chosenTypeIsShownAndTheAddedCameraOpensItsPlayer() {
        Activity a = open("com.camera.fragment.Add_InputFragment", null);
        assertEquals(text(R.string.add_type_ipc_camera), ((TextView) a.findViewById(R.id.type_txt_item)).getText().toString());
        a.findViewById(R.id.type_item).performClick();
        Intent select = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.camera.fragment.Add_SelectTypeFragment", select.getStringExtra("fragment_path"));

        Activity types = Robolectric.buildActivity(CommonActivity.class, select).setup().get();
        waitFor(() -> true);
        android.widget.ListView list = types.findViewById(R.id.list_cam_type);
        // Position 3 in the type list is the qj camera, as the label checked after the result
        // shows.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertTrue(types.isFinishing());
        // The picker's result is handed to the input screen by hand, since the two activities were
        // built separately.
        shadowOf(a).receiveResult(select, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        assertEquals(text(R.string.add_type_qj_camera), ((TextView) a.findViewById(R.id.type_txt_item)).getText().toString());

        type(a, R.id.did_item, "HOW-000004-DDDDD");
        type(a, R.id.username_item, "admin");
        type(a, R.id.passwd_item, "123456");
        a.findViewById(R.id.done_btn).performClick();
        waitFor(() -> a.isFinishing());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cameras = main.findViewById(R.id.device_list_view);
        waitFor(() -> cameras.getChildCount() == 1 && manager().getCamera("HOW-000004-DDDDD").getStatus() == 1);
        network(main, ConnectivityManager.TYPE_WIFI);
        // The permission request made at start.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The qj type picked earlier is why the tap opens Camera360PlayActivtity.
        cameras.getChildAt(0).findViewById(R.id.snapshot_view).performClick();
        assertEquals(Camera360PlayActivtity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lanSearchListsTheCamerasOnTheLanAndAddsOne() {
        Activity a = open("com.camera.fragment.Add_SearchFragment", null);
        RecyclerView list = a.findViewById(R.id.search_list_view);
        // 500 ms lets the first search run; the simulator then offers four LAN cameras.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // While results are listed, the refresh view is shown and the searching view is hidden.
        assertTrue(shown(a.findViewById(R.id.search_refresh_view)));
        assertFalse(shown(a.findViewById(R.id.seach_view)));

        // Searches repeat every 4 s without listing a camera twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertEquals(4, list.getAdapter().getItemCount());

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        TextView add = row.itemView.findViewById(R.id.add_btn);
        String id = ((TextView) row.itemView.findViewById(R.id.did_txt)).getText().toString();
        add.performClick();
        // An added row disables its button. This is polled because the add completes
        // asynchronously, and LAN cameras are stored with admin as the user.
        waitFor(() -> !list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_btn).isEnabled());
        BCamera camera = manager().getCamera(id);
        assertEquals("admin", camera.getCameraBean().getUsername());
        // With several cameras listed the screen stays open, unlike the wifi_config case below.
        assertFalse(a.isFinishing());
    }

    @Test
    public void wifiConfigSearchListsOnlyTheCameraThatJustJoined() {
        final boolean[] added = {false};
        Event event = new Event() {
            @Override
            public void addEvent() {
                added[0] = true;
            }
        };
        EventManager.getEventManager().registerEventListener(event);
        try {
            // With wifi_config, the search lists only a camera that has just joined, so nothing
            // shows at first.
            Activity a = open("com.camera.fragment.Add_SearchFragment", "wifi_config");
            RecyclerView list = a.findViewById(R.id.search_list_view);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
            assertEquals(0, list.getAdapter().getItemCount());

            // Setting lan and smartConnect on the simulated camera makes it count as just joined,
            // and the next search picks it up.
            P2PApi.getCamera("HOW-000005-EEEEE").state.put("lan", true).put("smartConnect", 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            // Listed, but not stored until its add button is pressed.
            assertNull(manager().getCamera("HOW-000005-EEEEE"));

            // The only camera found: adding it closes the search and tells the add tab.
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add_btn).performClick();
            assertTrue(a.isFinishing());
            assertTrue(added[0]);
            BCamera camera = manager().getCamera("HOW-000005-EEEEE");
            waitFor(() -> camera.getStatus() == 1);
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        } finally {
            // Unregistered in finally so the listener does not outlive this test in the shared
            // EventManager.
            EventManager.getEventManager().unRegisterEventListener(event);
        }
    }

    /** A preview frame (NV21) of the given size showing the QR code of text. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code's side is half the frame height, so it fits centred with a margin on any
        // preview size.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        // NV21 has a full-size luma plane followed by a half-size interleaved chroma plane, hence
        // width * height * 3 / 2. For example, 640 by 480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 in the chroma bytes means no colour, and only the luma plane is overwritten below.
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (width - m.getWidth()) / 2;
        int top = (height - m.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && y >= top && x < left + m.getWidth() && y < top + m.getHeight()
                        && m.get(x - left, y - top);
                // Luma 20 for dark modules and 235 elsewhere gives the decoder a strong contrast.
                frame[y * width + x] = (byte) (dark ? 20 : 235);
            }
        }
        return frame;
    }

    @Test
    public void scannerReturnsTheTextOfTheQrCodeInThePreview() throws Exception {
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity scanner = c.get();
        android.hardware.Camera cam = android.hardware.Camera.open();
        android.hardware.Camera.Size size = cam.getParameters().getPreviewSize();

        // A blank frame comes first: nothing decodes, so the scanner stays open.
        scanner.onPreviewFrame(new byte[size.width * size.height * 3 / 2], cam);
        assertFalse(scanner.isFinishing());

        String json = "{\"camID\":\"HOW-000002-BBBBB\",\"username\":\"admin\",\"password\":\"888888\"}";
        scanner.onPreviewFrame(qrFrame(json, size.width, size.height), cam);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The decoded text comes back unchanged; the add tab does the parsing.
        assertEquals(json, shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }

    /** The add tab's scan: what comes back from the scanner. */
    private static void scan(Activity main, String text) {
        main.findViewById(R.id.scan_layout).performClick();
        // The scanner is started for a result, and the test answers it directly instead of running
        // CaptureActivity.
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", text));
    }

    @Test
    public void scanResultsAddAVisitorOrADefaultCameraOrAreRefused() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.add_layout).performClick();
        waitFor(() -> main.findViewById(R.id.scan_layout) != null);

        // JSON with camID, username and password adds the camera as a visitor (1) with the given
        // credentials.
        scan(main, "{\"camID\":\"HOW-000002-BBBBB\",\"username\":\"admin\",\"password\":\"888888\"}");
        waitFor(() -> manager().getCamera("HOW-000002-BBBBB") != null);
        BCamera shared = manager().getCamera("HOW-000002-BBBBB");
        assertEquals(1, shared.getCameraBean().getVisitor());
        waitFor(() -> shared.getStatus() == 1 && main.findViewById(R.id.device_list_view).isShown());

        main.findViewById(R.id.add_layout).performClick();
        waitFor(() -> main.findViewById(R.id.scan_layout).isShown());
        // A bare id is stored with admin as both user and password and with visitor 0.
        scan(main, "HOW-000005-EEEEE");
        waitFor(() -> manager().getCamera("HOW-000005-EEEEE") != null);
        BCamera plain = manager().getCamera("HOW-000005-EEEEE");
        assertEquals("admin", plain.getCameraBean().getUsername());
        assertEquals("admin", plain.getCameraBean().getPassword());
        assertEquals(0, plain.getCameraBean().getVisitor());

        main.findViewById(R.id.add_layout).performClick();
        waitFor(() -> main.findViewById(R.id.scan_layout).isShown());
        // Text that is neither form gives the id-format toast and adds nothing, so the count stays
        // at 2.
        scan(main, "http://example.com/x");
        assertEquals(text(R.string.add_input_camid_err), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(2, manager().getCameraList().size());
    }
}
