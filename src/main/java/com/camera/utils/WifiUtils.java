/*
 * Wraps the system WifiManager so the setup screens can check and turn on Wi-Fi, scan, and join a
 * camera's network. The configured networks are cached in a field, so getConfiguration must run
 * before IsConfiguration, which only searches that snapshot. A network that is not yet configured
 * is added with AddWifiConfig from getScanResults. The id that call returns, like the one from
 * IsConfiguration, is what ConnectWifi enables.
 */
package com.camera.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's Wi-Fi over WifiManager: state, switching on, scanning, the configured networks,
 * adding a network and joining one.
 */
public class WifiUtils {
    private WifiManager wifiManager;
    /**
     * Snapshot of the configured networks; it is empty until getConfiguration runs, so
     * IsConfiguration returns -1 before then.
     */
    private List<WifiConfiguration> configurations = new ArrayList<>();

    public WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void WifiOpen() {
        if (!wifiManager.isWifiEnabled()) {
            // This only asks for the change and the radio turns on later, so callers poll
            // WifiCheckState or isWifiEnabled to see it done.
            wifiManager.setWifiEnabled(true);
        }
    }

    public void WifiStartScan() {
        // Results arrive later; getScanResults returns whatever the last completed scan found.
        wifiManager.startScan();
    }

    /** One of WifiManager.WIFI_STATE_*. */
    public int WifiCheckState() {
        return wifiManager.getWifiState();
    }

    public List<ScanResult> getScanResults() {
        List<ScanResult> results = wifiManager.getScanResults();
        // Never returns null, so callers can iterate without a check.
        return results == null ? new ArrayList<ScanResult>() : results;
    }

    /** Reloads the networks configured on the phone, which IsConfiguration searches. */
    public void getConfiguration() {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        // A null answer becomes an empty list, so the search in IsConfiguration never meets a null
        // list.
        configurations = list == null ? new ArrayList<WifiConfiguration>() : list;
    }

    /**
     * @param ssid the name in double quotes, as WifiConfiguration holds it
     * @return the network id of that configured network, or -1
     */
    public int IsConfiguration(String ssid) {
        for (WifiConfiguration config : configurations) {
            // ssid is on the left, so a config with a null SSID simply does not match; the
            // comparison is exact, so a quoted "Cam1" matches but a bare Cam1 does not.
            if (ssid.equals(config.SSID)) {
                return config.networkId;
            }
        }
        return -1;
    }

    public boolean ConnectWifi(int netId) {
        // With true the other networks are disabled so the phone moves to this one; the boolean
        // says whether the request was accepted, not that the link is up.
        return wifiManager.enableNetwork(netId, true);
    }

    /**
     * Adds the network of that name from the scan results, with the security it advertises.
     *
     * @return the new network id, or -1 when it is not in the list or could not be added
     */
    public int AddWifiConfig(List<ScanResult> wifiList, String ssid, String pwd) {
        for (ScanResult result : wifiList) {
            // Scan results hold the bare name, unlike configurations, so ssid is given here
            // without quotes; the first matching result wins.
            if (!ssid.equals(result.SSID)) {
                continue;
            }
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration wants the SSID quoted, so Cam1 becomes "Cam1", the form
            // IsConfiguration later finds.
            config.SSID = "\"" + ssid + "\"";
            String caps = result.capabilities == null ? "" : result.capabilities;
            // WPA is tested first, so a capabilities string such as [WPA2-PSK-CCMP][ESS] takes the
            // PSK branch; a network advertising neither gets no key at all.
            if (caps.contains("WPA")) {
                config.preSharedKey = "\"" + pwd + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            } else if (caps.contains("WEP")) {
                config.wepKeys[0] = "\"" + pwd + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            } else {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            // addNetwork gives -1 when the system refuses the config, the same value as not found.
            return wifiManager.addNetwork(config);
        }
        return -1;
    }

    public WifiInfo getWifiConnectedInfo() {
        return wifiManager.getConnectionInfo();
    }
}
