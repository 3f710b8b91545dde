/*
 * Keeps the server root used by the app's requests in a static field that starts at the first of
 * three fixed roots; setBaseUrl switches it by a numeric region key and stores that key in shared
 * preferences under regionKey.
 */
package com.camera.Common;

import com.camera.utils.SharedPreferencesUtil;
import com.wiseecamera.CamApp;

public class Constants {

    public static final String Base_url_ch = "https://203.0.113.10:443/bluecam/";//中国
    public static final String Base_url_em = "https://region-eu.example:443/bluecam/";//欧盟
    public static final String Base_url_us = "https://region-us.example:443/bluecam/";//美国


    public static String BaseUrl = "https://203.0.113.10:443/bluecam/";
    public static String updateFirmware = "updateApi/updateFirmware.do";

    /**
     * Keys 1, 2 and 3 select the three roots; any other value, such as 0 or 7, falls back to the
     * first root, yet the raw key is still saved unchanged.
     */
    public static void setBaseUrl(int key) {
        switch (key) {
            case 1:
                BaseUrl = Base_url_ch;
                break;
            case 2:
                BaseUrl = Base_url_em;
                break;
            case 3:
                BaseUrl = Base_url_us;
                break;
            default:
                BaseUrl = Base_url_ch;
                break;
        }
        SharedPreferencesUtil.saveintData(CamApp.getContext(), "regionKey", key);
    }

    public static String getBaseUrl() {
        return BaseUrl;
    }

}
