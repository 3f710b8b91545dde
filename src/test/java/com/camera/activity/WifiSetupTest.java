/*
 * Tests adding a camera over Wi-Fi in two ways: the sound-wave flow through the setup screens, and
 * the access-point flow through APConfigActivity. The phone side is faked with shadow WifiManager
 * state. phoneOn sets the connected SSID, inReach sets the scan results, and PhoneWifi replaces
 * the signal-level calculation. The camera side is SimWifiSetup, which hears whatever the app
 * plays through AudioTrack because room is registered before each test and removed after it.
 * Timers in the screens are driven by idling the main looper for set lengths of time.
 */
package com.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.camera.AppTestBase;
import com.p2p.sdk.P2PApi;
import com.p2p.sdk.SimCamera;
import com.p2p.sdk.SimWifiSetup;
import com.renretia.camManager.BCamera;
import com.wiseecamera.CamApp;
import com.wiseecamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Wi-Fi setup of a new camera: by sound wave and through the camera's access point. */
@Config(shadows = WifiSetupTest.PhoneWifi.class)
public class WifiSetupTest extends AppTestBase {
    /**
     * Ids of the two simulated cameras waiting in setup mode; both are expected in the search
     * results and in the access-point list.
     */
    private static final String NEW_CAM = "HOW-000005-EEEEE";
    private static final String NEW_BELL = "HOW-000006-FFFFF";

    private WifiManager wifi;
    /** The cameras in the room hear what the phone's speaker plays. */
    private final ShadowAudioTrack.OnAudioDataWrittenListener room =
            (track, pcm, format) -> SimWifiSetup.hearSound(pcm, format.getSampleRate());

    /** The phone's Wi-Fi, whose signal levels follow the RSSI as a device's do (-100 dBm to -55 dBm). */
    @Implements(WifiManager.class)
    public static class PhoneWifi extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            // Maps -100 dBm to 0 and -55 dBm to the top level, linearly over 45 dB and clamped.
            // With 100 levels, -70 gives 30 * 99 / 45 = 66, and -45 gives 121, which is clamped to
            // 99.
            return Math.max(0, Math.min(numLevels - 1, (rssi + 100) * (numLevels - 1) / 45));
        }
    }

    @Before
    public void phone() {
        wifi = (WifiManager) CamApp.getContext().getSystemService(Context.WIFI_SERVICE);
        // The listener is registered statically on ShadowAudioTrack, so leaveRoom must remove it,
        // or later tests would keep feeding SimWifiSetup.
        ShadowAudioTrack.addAudioDataListener(room);
        // the spoken guides are there to play
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void leaveRoom() {
        ShadowAudioTrack.removeAudioDataListener(room);
    }

    private void phoneOn(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Only the SSID is set; the setup screens take the phone's network name from this
        // connection info.
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** What the phone's scan finds: the setup cameras' access points and the given networks. */
    private void inReach(boolean cameras, String... networks) {
        List<ScanResult> air = new ArrayList<>();
        for (String ssid : networks) {
            // Ordinary networks all get -40 dBm on 2437 MHz. Camera access points take their names
            // and RSSI from SimWifiSetup, on 2412 MHz, so their order in the list follows those
            // RSSI values.
            air.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2437));
        }
        if (cameras) {
            for (Map.Entry<String, Integer> ap : SimWifiSetup.accessPoints().entrySet()) {
                air.add(ShadowScanResult.newInstance(ap.getKey(), "02:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]",
                        ap.getValue(), 2412));
            }
        }
        // Each call replaces the whole scan result list, so calling inReach(true, ...) after
        // inReach(false, ...) brings the cameras into reach.
        shadowOf(wifi).setScanResults(air);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent, which must be for type, and builds that activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads every adapter position through its view holder, so all rows must be laid out
            // when this runs.
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void soundWaveSetupHandsTheNetworkToTheCameraWhichJoinsAndIsFound() {
        phoneOn("Home-2G");
        Activity setup1 = Robolectric.buildActivity(WifiConfigSetup1Activity.class).setup().get();
        // The flow passes through the reset screen, which must finish on its button before the
        // password screen opens.
        setup1.findViewById(R.id.reset_btn).performClick();
        Activity reset = next(setup1, WifiConfigResetActivity.class);
        reset.findViewById(R.id.done_btn).performClick();
        assertTrue(reset.isFinishing());
        Activity setup2 = next(reset, WifiConfigSetup2Activity.class);
        // The SSID field is filled from the phone's current connection.
        assertEquals("Home-2G", text(setup2, R.id.wifi_ssid_et));
        ((EditText) setup2.findViewById(R.id.wifi_pwd_et)).setText("home-2g-pass");
        setup2.findViewById(R.id.done_btn).performClick();

        ActivityController<WifiConfigSetup3Activity> c3 = Robolectric.buildActivity(WifiConfigSetup3Activity.class,
                shadowOf(setup2).getNextStartedActivity()).setup();
        Activity setup3 = c3.get();
        setup3.findViewById(R.id.done_btn).performClick();
        SimCamera cam = P2PApi.getCamera(NEW_CAM);
        // Waits until the simulated camera has heard the sound and joined the LAN; its state then
        // records the network name and a smartConnect value of 1.
        waitFor(() -> cam.isOnLan());
        assertEquals("Home-2G", cam.state.optString("wifi"));
        assertEquals(1, cam.state.optInt("smartConnect"));

        // After the 20 s countdown the flow closes and the search for the joined camera opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        // Eighteen seconds of looper time leave the screen open and three more close it, which
        // brackets the 20 s countdown started by the done tap.
        assertFalse(setup3.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(setup3.isFinishing());
        // Closing the flow also finishes the first two screens.
        assertTrue(setup1.isFinishing());
        assertTrue(setup2.isFinishing());
        Intent search = shadowOf(setup3).getNextStartedActivity();
        assertEquals("com.camera.fragment.Add_SearchFragment", search.getStringExtra("fragment_path"));
        assertEquals("wifi_config", search.getStringExtra("fragment_param"));
        c3.destroy();

        Activity found = Robolectric.buildActivity(CommonActivity.class, search).setup().get();
        RecyclerView list = found.findViewById(R.id.search_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The search is given an initial second of looper time; the two entries are the two setup
        // cameras.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Both cameras waiting in setup mode heard it; the cameras already on the LAN are not listed.
        assertTrue(rows(list, R.id.did_txt).contains(NEW_CAM));
        assertTrue(rows(list, R.id.did_txt).contains(NEW_BELL));
    }

    @Test
    public void apSetupListsCameraAccessPointsStrongestFirstAndAddsTheChosenCamera() {
        phoneOn("Home-2G");
        inReach(true, "Home-2G", "Guest");
        ActivityController<APConfigActivity> c = Robolectric.buildActivity(APConfigActivity.class).setup();
        APConfigActivity ap = c.get();
        RecyclerView list = ap.findViewById(R.id.wlan_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The strongest access point comes first, NEW_CAM before NEW_BELL. The home and guest
        // networks are not listed.
        assertEquals(List.of(NEW_CAM, NEW_BELL), rows(list, R.id.ssid_txt));
        // The expected text uses the same shadowed calculation, which gives 99 for -45 dBm with
        // 100 levels.
        assertEquals(WifiManager.calculateSignalLevel(-45, 100) + "%", rows(list, R.id.sign_txt).get(0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wifi_item_fy).performClick();
        // The phone joins the camera's access point with the cameras' access point password.
        int netId = shadowOf(wifi).getLastEnabledNetwork().first;
        WifiConfiguration joined = shadowOf(wifi).getWifiConfiguration(netId);
        // WifiConfiguration keeps the SSID and the key in quotes, so the expected values carry
        // escaped quotes.
        assertEquals("\"" + NEW_CAM + "\"", joined.SSID);
        assertEquals("\"168168168\"", joined.preSharedKey);
        assertNotNull(ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time the chosen camera is in the manager with the admin
        // user, and it must then come online.
        BCamera camera = manager().getCamera(NEW_CAM);
        assertNotNull(camera);
        assertEquals("admin", camera.getCameraBean().getUsername());
        waitFor(() -> camera.getStatus() == 1);
        // The screen stays open until one more second passes after the camera is online.
        assertFalse(ap.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ap.isFinishing());
        assertTrue(com.camera.fragment.BaseFragment.isAdd);
        c.destroy();
    }

    @Test
    public void apSetupWithWifiOffSwitchesItOnAndListsNoOtherNetworks() {
        wifi.setWifiEnabled(false);
        inReach(false, "Home-2G", "Office");
        APConfigActivity ap = Robolectric.buildActivity(APConfigActivity.class).setup().get();
        RecyclerView list = ap.findViewById(R.id.wlan_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen must switch Wi-Fi back on by itself. With only ordinary networks in reach,
        // the list stays empty.
        assertTrue(wifi.isWifiEnabled());
        assertEquals(0, list.getAdapter().getItemCount());

        // A camera switched on in setup mode shows up on the next pull to refresh.
        inReach(true, "Home-2G");
        // onRefresh is called directly, as a pull to refresh would; three seconds let the new scan
        // reach the list.
        ap.onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private Activity setup2() {
        return Robolectric.buildActivity(WifiConfigSetup2Activity.class).setup().get();
    }

    @Test
    public void setup2OffersThePasswordLastSentForTheNetworkThePhoneIsOn() {
        phoneOn("Home-2G");
        Activity first = setup2();
        EditText pwd = first.findViewById(R.id.wifi_pwd_et);
        // Nothing has been sent for Home-2G yet, so the field starts empty and masked.
        assertEquals("", pwd.getText().toString());
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        first.findViewById(R.id.see_pwd_iv).performClick();
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        pwd.setText(" home-2g-pass ");
        first.findViewById(R.id.done_btn).performClick();
        // The password goes to the next screen exactly as typed, spaces included.
        assertEquals(" home-2g-pass ", shadowOf(first).getNextStartedActivity().getStringExtra("wifi_pwd"));

        phoneOn("Office");
        Activity other = setup2();
        assertEquals("Office", text(other, R.id.wifi_ssid_et));
        // A password is offered only for the network it was sent with.
        assertEquals("", text(other, R.id.wifi_pwd_et));

        phoneOn("Home-2G");
        // The offered password comes back without the surrounding spaces.
        assertEquals("home-2g-pass", text(setup2(), R.id.wifi_pwd_et));

        // With Wi-Fi off nothing is offered; confirming the hint leaves the setup.
        wifi.setWifiEnabled(false);
        Activity off = setup2();
        // With Wi-Fi off there is no SSID to fill, and a hint dialog explains why.
        assertEquals("", text(off, R.id.wifi_ssid_et));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(off.getString(R.string.wifi_config_wifi_enable), ((TextView) hint.findViewById(R.id.content_txt)).getText().toString());
        hint.findViewById(R.id.ok_btn).performClick();
        assertTrue(off.isFinishing());
    }

    @Test
    public void leavingTheSoundScreenStopsTheCountdown() {
        phoneOn("Home-2G");
        Intent intent = new Intent(CamApp.getContext(), WifiConfigSetup3Activity.class);
        intent.putExtra("wifi_name", "Home-2G");
        intent.putExtra("wifi_pwd", "home-2g-pass");
        ActivityController<WifiConfigSetup3Activity> c = Robolectric.buildActivity(WifiConfigSetup3Activity.class, intent).setup();
        Activity setup3 = c.get();
        setup3.findViewById(R.id.done_btn).performClick();
        // Five seconds into the countdown the user goes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        ((com.camera.component.HeaderBar) setup3.findViewById(R.id.header_bar)).findViewById(R.id.back_iv).performClick();
        c.pause().stop().destroy();
        // Twenty-five seconds is longer than the 20 s countdown, so a search started by the timer
        // would show up as the next started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertNull(shadowOf(setup3).getNextStartedActivity());
    }

    @Test
    public void apSetupThatCannotJoinTheAccessPointEndsTheWaitWithAFailure() {
        phoneOn("Home-2G");
        inReach(true, "Home-2G");
        // Makes the shadow's addNetwork fail, so joining the chosen access point cannot succeed.
        shadowOf(wifi).setAddNetworkFailure();
        APConfigActivity ap = Robolectric.buildActivity(APConfigActivity.class).setup().get();
        RecyclerView list = ap.findViewById(R.id.wlan_list_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wifi_item_fy).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Within seven seconds of looper time the wait dialog closes and a connect-failed toast is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ap.getString(R.string.camera_status_connect_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setup2LeavesTheFieldsEmptyWhenNoNetworkNameCanBeRead() {
        // A default WifiInfo carries no SSID and there is no active network, which leaves no
        // source for the network name.
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance());
        shadowOf((ConnectivityManager) CamApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertEquals("", text(setup2(), R.id.wifi_ssid_et));
    }
}
