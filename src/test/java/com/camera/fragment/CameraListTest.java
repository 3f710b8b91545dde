/*
 * Checks the main camera list, the first tab of MainActivity, against simulated cameras reached
 * through P2PApi. Each test stores its cameras with store before openMain builds the activity,
 * then uses waitFor until the statuses and rows settle. Only after that does it tap row buttons.
 * Rows are found by their displayed device name among the RecyclerView's current children, so the
 * screen qualifier makes room for four rows at once. Results are read from the next started
 * activity, the latest dialog or toast, drawable resource ids and the simulated camera's state.
 */
package com.camera.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.AppTestBase;
import com.camera.activity.Camera360PlayActivtity;
import com.camera.activity.CameraDoorBellPlayActivity;
import com.camera.activity.CameraLandscapePreview;
import com.camera.activity.CameraRecordPreview;
import com.camera.activity.CommonActivity;
import com.camera.activity.MsgActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.p2p.sdk.P2PApi;
import com.renretia.camManager.BCamera;
import com.wiseecamera.CamApp;
import com.wiseecamera.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera list, tab 0, on a screen tall enough for four rows. */
@Config(qualifiers = "w320dp-h1000dp")
public class CameraListTest extends AppTestBase {
    /**
     * The trailing notes give each camera's type and the password its simulated camera accepts,
     * which store is given whenever a login should succeed.
     */
    private static final String LIVING = "HOW-000001-AAAAA";   // type 0, 123456
    private static final String DOOR = "HOW-000002-BBBBB";     // type 2, 888888, battery 4
    private static final String GARAGE = "HOW-000003-CCCCC";   // type 1 (433), 654321
    private static final String HALL = "HOW-000004-DDDDD";     // type 3 (360), 123456

    /**
     * Set by openMain; every helper reads the list through it, so openMain must run before them.
     */
    private Activity main;

    private RecyclerView list() {
        return main.findViewById(R.id.device_list_view);
    }

    /**
     * Matches by name text rather than position, and only among laid-out children; it throws an
     * AssertionError carrying the devID when no row matches.
     */
    private View row(BCamera camera) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            String name = ((TextView) item.findViewById(R.id.device_name_txt)).getText().toString();
            if (name.equals(camera.getCameraBean().getDevName())) {
                return item;
            }
        }
        throw new AssertionError("no row for " + camera.getCameraBean().getDevID());
    }

    private String status(BCamera camera) {
        return ((TextView) row(camera).findViewById(R.id.status_item)).getText().toString();
    }

    private static String text(int id) {
        return CamApp.getContext().getString(id);
    }

    private void openMain() {
        // setup() runs the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is always true, so waitFor returns on its first check; the loop below then
        // drains every activity started so far, so later getNextStartedActivity calls see only
        // what a test triggers.
        waitFor(() -> true);
        // The permission request made at start.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /**
     * Reads which resource the drawable was created from through Robolectric's shadow, so icons
     * are compared by R.mipmap id rather than by pixels.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void okDialog() {
        // Callers rely on the dialog their tap just opened being the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void listShowsEachCameraWithStatusSnapshotAndIcons() {
        // Four cameras cover four outcomes: a good login, a doorbell with battery level 4, a wrong
        // password and an ID that ends as invalid.
        BCamera living = store(LIVING, "admin", "123456", 0);
        BCamera door = store(DOOR, "admin", "888888", 2);
        BCamera wrong = store(GARAGE, "admin", "nope", 1);
        BCamera unknown = store("ABC-123456-XYZXY", "admin", "x1y2z3", 0);
        openMain();

        // Besides both online statuses, the wait requires the living row's snapshot placeholder to
        // be hidden, meaning its snapshot has arrived; settle then lets the other rows finish.
        waitFor(() -> list().getChildCount() == 4 && status(living).equals(text(R.string.camera_status_online))
                && status(door).equals(text(R.string.camera_status_online))
                && !shown(row(living).findViewById(R.id.snapshot_bg)));
        settle();
        View r = row(living);
        assertTrue(r.findViewById(R.id.snapshot_view).getBackground() instanceof BitmapDrawable);
        assertTrue(shown(r.findViewById(R.id.img_play)));
        assertEquals(R.mipmap.type_ipc_camera, resId(r.findViewById(R.id.cam_type_iv)));
        // A password of digits only is weak.
        assertTrue(shown(r.findViewById(R.id.week_pwd_view)));
        assertEquals(text(R.string.pwd_empty_toast1), ((TextView) r.findViewById(R.id.pwd_week_item)).getText().toString());
        assertFalse(shown(r.findViewById(R.id.img_battery)));

        View d = row(door);
        assertEquals(R.mipmap.type_doorbell_camera, resId(d.findViewById(R.id.cam_type_iv)));
        assertTrue(shown(d.findViewById(R.id.img_battery)));
        assertEquals(R.mipmap.camera_battery_04, resId(d.findViewById(R.id.img_battery)));

        // The wrong password row gets no reconnect button, while the invalid ID row does.
        assertEquals(text(R.string.camera_status_user_pwd_err), status(wrong));
        assertFalse(shown(row(wrong).findViewById(R.id.reconnect_bnt)));
        assertEquals(text(R.string.camera_status_invalid_id), status(unknown));
        assertTrue(shown(row(unknown).findViewById(R.id.reconnect_bnt)));
    }

    @Test
    public void aCameraWhoseLoginFailsGetsNoSnapshot() {
        openMain();
        // Stored in lower case, so no snapshot of this devID is left from other tests; the list is
        // loaded again while it logs in, so its snapshot is asked for then.
        BCamera wrong = store(GARAGE.toLowerCase(), "admin", "nope", 1);
        // The activity is already open, so the list is reloaded for the new camera to be picked
        // up.
        manager().reloadCamList();
        waitFor(() -> status(wrong).equals(text(R.string.camera_status_user_pwd_err)));
        // Settling first means any snapshot request would have finished before the placeholder is
        // checked as still shown.
        settle();
        assertTrue(shown(row(wrong).findViewById(R.id.snapshot_bg)));
    }

    @Test
    public void emptyListShowsTheAddViewWhichOpensTheAddTab() {
        openMain();
        // With no cameras stored, the add view takes the place of the refresh view.
        assertTrue(shown(main.findViewById(R.id.main_camera_add_view)));
        assertFalse(shown(main.findViewById(R.id.refresh_view)));
        main.findViewById(R.id.add_btn).performClick();
        // The add tab's wifi_config_layout appearing shows the tab switched, and the two tab icons
        // swap to pressed and normal.
        waitFor(() -> main.findViewById(R.id.wifi_config_layout) != null);
        assertEquals(R.mipmap.index_add_pressed, resId(main.findViewById(R.id.add_image)));
        assertEquals(R.mipmap.index_device_normal, resId(main.findViewById(R.id.camera_image)));
    }

    @Test
    public void refreshReconnectsTheCamerasAndTheRowFollows() throws Exception {
        // The camera is switched off its network before store and openMain, so the first login
        // ends offline.
        P2PApi.getCamera(LIVING).state.put("lan", false);
        BCamera camera = store(LIVING, "admin", "123456", 0);
        openMain();
        waitFor(() -> status(camera).equals(text(R.string.camera_status_offline)));

        P2PApi.getCamera(LIVING).state.put("lan", true);
        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_view);
        // Set by hand because onRefreshCamera is called directly rather than by a swipe; the wait
        // then checks that the refresh turns it off.
        refresh.setRefreshing(true);
        ((MainActivity) main).onRefreshCamera();
        waitFor(() -> status(camera).equals(text(R.string.camera_status_online)) && !refresh.isRefreshing());
    }

    @Test
    public void tapOpensThePlayerOfTheCamerasType() {
        BCamera living = store(LIVING, "admin", "123456", 0);
        BCamera door = store(DOOR, "admin", "888888", 2);
        BCamera hall = store(HALL, "admin", "123456", 3);
        openMain();
        waitFor(() -> list().getChildCount() == 3 && living.getStatus() == 1 && door.getStatus() == 1
                && hall.getStatus() == 1);
        // Wi-Fi is set so that no mobile-data prompt comes before the player, as the next test
        // shows that prompt does.
        network(main, ConnectivityManager.TYPE_WIFI);
        // Each type gets its own player: type 0 the landscape preview, 2 the doorbell player and 3
        // the 360 player. The camHandler extra must be the camera's own.
        Object[][] cases = {{living, CameraLandscapePreview.class}, {door, CameraDoorBellPlayActivity.class},
                {hall, Camera360PlayActivtity.class}};
        for (Object[] c : cases) {
            BCamera camera = (BCamera) c[0];
            row(camera).findViewById(R.id.snapshot_view).performClick();
            Intent player = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), player.getComponent().getClassName());
            assertEquals(camera.getCamHandler(), player.getLongExtra("camHandler", -1));
        }
    }

    @Test
    public void tapAsksFirstForAWeakPasswordOrOnMobileData() throws Exception {
        // The simulated camera's password is changed to "admin" as well, so the weak login still
        // succeeds.
        P2PApi.getCamera(LIVING).state.put("password", "admin");
        BCamera weak = store(LIVING, "admin", "admin", 0);
        BCamera door = store(DOOR, "admin", "888888", 2);
        openMain();
        waitFor(() -> list().getChildCount() == 2 && weak.getStatus() == 1 && door.getStatus() == 1);

        // The first tap starts nothing and only asks; its ok opens Setting_UserFragment with the
        // camID as its param.
        row(weak).findViewById(R.id.snapshot_view).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        okDialog();
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals("com.camera.fragment.Setting_UserFragment", user.getStringExtra("fragment_path"));
        assertEquals(LIVING, user.getStringExtra("fragment_param"));

        // On mobile data, a tap on the doorbell also asks first, and only the ok starts its
        // player.
        network(main, ConnectivityManager.TYPE_MOBILE);
        row(door).findViewById(R.id.snapshot_view).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        okDialog();
        assertEquals(CameraDoorBellPlayActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnAnOfflineCameraReconnectsIt() throws Exception {
        P2PApi.getCamera(LIVING).state.put("lan", false);
        BCamera camera = store(LIVING, "admin", "123456", 0);
        openMain();
        // Status -6 is what offline rows are waited on with here; once the network is back, the
        // tap starts nothing and reconnects the camera instead.
        waitFor(() -> camera.getStatus() == -6);
        P2PApi.getCamera(LIVING).state.put("lan", true);
        row(camera).findViewById(R.id.snapshot_view).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> status(camera).equals(text(R.string.camera_status_online)));
    }

    @Test
    public void deleteRemovesTheCameraFromListAndStore() {
        BCamera living = store(LIVING, "admin", "123456", 0);
        openMain();
        waitFor(() -> list().getChildCount() == 1);
        row(living).findViewById(R.id.delete_btn).performClick();
        okDialog();
        waitFor(() -> list().getAdapter().getItemCount() == 0);
        assertTrue(manager().getCameraList().isEmpty());
        assertTrue(shown(main.findViewById(R.id.main_camera_add_view)));
        // The store is read again on the next start.
        manager().reloadCamList();
        // The empty list after reloading shows the camera left the store, not only the list in
        // memory.
        assertTrue(manager().getCameraList().isEmpty());
    }

    @Test
    public void shareShowsTheCredentialsAsQrCode() throws Exception {
        BCamera living = store(LIVING, "admin", "123456", 0);
        openMain();
        waitFor(() -> list().getChildCount() == 1);
        row(living).findViewById(R.id.qrcode_share_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's bitmap is decoded from its ARGB pixels with ZXing's QR reader, so the test
        // checks the encoded text itself: a JSON with camID, username and password.
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        JSONObject shared = new JSONObject(text);
        assertEquals(LIVING, shared.getString("camID"));
        assertEquals("admin", shared.getString("username"));
        assertEquals("123456", shared.getString("password"));
        dialog.findViewById(R.id.done_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rowButtonsCheckStatusPasswordAndAdmin() throws Exception {
        BCamera living = store(LIVING, "admin", "123456", 0);
        BCamera garage = store(GARAGE, "admin", "654321", 1);
        // HALL is both offline and using the weak password "admin", and store is given the same
        // password.
        P2PApi.getCamera(HALL).state.put("lan", false).put("password", "admin");
        BCamera off = store(HALL, "admin", "admin", 3);
        openMain();
        waitFor(() -> list().getChildCount() == 3 && living.getStatus() == 1 && garage.getStatus() == 1
                && off.getStatus() == -6);

        // Offline: settings is refused, messages ask for a password first.
        row(off).findViewById(R.id.setting_btn).performClick();
        assertEquals(text(R.string.camera_used_toast), ShadowToast.getTextOfLatestToast());
        row(off).findViewById(R.id.msg_btn).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        View r = row(living);
        r.findViewById(R.id.msg_btn).performClick();
        Intent msg = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), msg.getComponent().getClassName());
        // MsgActivity receives the camID in its fragment_path extra, not in fragment_param.
        assertEquals(LIVING, msg.getStringExtra("fragment_path"));
        r.findViewById(R.id.setting_btn).performClick();
        assertEquals("com.camera.fragment.Setting_Fragment",
                shadowOf(main).getNextStartedActivity().getStringExtra("fragment_path"));
        assertTrue(shown(r.findViewById(R.id.tf_video_btn)));
        r.findViewById(R.id.tf_video_btn).performClick();
        Intent tf = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraRecordPreview.class.getName(), tf.getComponent().getClassName());
        assertEquals(living.getCamHandler(), tf.getLongExtra("camHandler", -1));
        // A camera of type 0 shows no arm button.
        assertFalse(shown(r.findViewById(R.id.bf_btn)));

        // The 433 camera: its list and the arm / disarm button.
        View g = row(garage);
        g.findViewById(R.id.alarm_433_btn).performClick();
        assertEquals("com.camera.fragment.Alarm433_DeviceListFragment",
                shadowOf(main).getNextStartedActivity().getStringExtra("fragment_path"));
        // While armed, the button shows the cf icon; a tap turns armed433 false and the icon to
        // bf. The optBoolean default of true keeps the wait going until the key really is false.
        assertEquals(R.mipmap.alarm433_type_cf, resId(g.findViewById(R.id.bf_btn)));
        g.findViewById(R.id.bf_btn).performClick();
        waitFor(() -> !P2PApi.getCamera(GARAGE).state.optBoolean("armed433", true)
                && resId(row(garage).findViewById(R.id.bf_btn)) == R.mipmap.alarm433_type_bf);
        row(garage).findViewById(R.id.bf_btn).performClick();
        // Here the default of false does the same for the key turning back to true.
        waitFor(() -> P2PApi.getCamera(GARAGE).state.optBoolean("armed433", false));
    }

    @Test
    public void visitorCameraShowsNoOwnerButtons() {
        BCamera guest = store(LIVING, "admin", "123456", 0);
        // The visitor flag is set on the stored bean before openMain, so the rows are built with
        // it.
        guest.getCameraBean().setVisitor(1);
        openMain();
        waitFor(() -> list().getChildCount() == 1 && guest.getStatus() == 1 && status(guest).equals(text(R.string.camera_status_online)));
        View r = row(guest);
        for (int id : new int[]{R.id.setting_btn, R.id.msg_btn, R.id.week_pwd_view, R.id.tf_video_btn, R.id.bf_btn}) {
            assertFalse(shown(r.findViewById(id)));
        }
        // Delete is only checked to exist in the row, not to be shown.
        assertNotNull(r.findViewById(R.id.delete_btn));
    }
}
