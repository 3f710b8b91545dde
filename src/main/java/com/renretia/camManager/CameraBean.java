/*
 * Plain data holder for one camera. The stored fields come from and go to CameraManager's
 * preference store. The reported fields are filled by BCamera when the camera comes online or
 * answers a battery query. String fields start empty rather than null, and setSysVer turns null
 * into empty, so their getters return null only if another setter was given null.
 */
package com.renretia.camManager;

/**
 * A camera as the app stores it (ID, name, login, type, visitor) plus what the camera itself
 * reports once connected (firmware, battery, SD card figures, IR-cut, smart-connect flag).
 */
public class CameraBean {
    private String devID = "";
    private String devName = "";
    private String username = "";
    private String password = "";
    /**
     * Stored and restored with the camera; this class gives no meaning to its values.
     */
    private int deviceType;
    /** 1 when the camera was added from a shared QR code, 0 otherwise. */
    private int visitor;

    // Reported by the camera.
    private String sysVer = "";
    /** Battery level 0-5; -1 until the camera has reported one. */
    private int battery = -1;
    /**
     * SD card status, total and free space as the camera reports them; each is 0 until it does, in
     * the camera's own units.
     */
    private int sdstatus;
    private int sdtotal;
    private int sdfree;
    /**
     * Set only through setIrcut; the online info read does not touch it.
     */
    private int ircut;
    private boolean timeline;
    /**
     * Taken from the LAN search answer; it is not stored with the camera, so it is 0 for cameras
     * read back from the store.
     */
    private int smartConnect;

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getVisitor() {
        return visitor;
    }

    public void setVisitor(int visitor) {
        this.visitor = visitor;
    }

    public String getSysVer() {
        return sysVer;
    }

    public void setSysVer(String sysVer) {
        // Null becomes empty, so a missing sys_ver never leaves a null version.
        this.sysVer = sysVer == null ? "" : sysVer;
    }

    /** True once the camera has reported a battery level (battery-powered models). */
    public boolean checkBattery() {
        // Any level of 0 or above counts, so a reported 0 still marks a battery camera.
        return battery >= 0;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getSdstatus() {
        return sdstatus;
    }

    public void setSdstatus(int sdstatus) {
        this.sdstatus = sdstatus;
    }

    public int getSdtotal() {
        return sdtotal;
    }

    public void setSdtotal(int sdtotal) {
        this.sdtotal = sdtotal;
    }

    public int getSdfree() {
        return sdfree;
    }

    public void setSdfree(int sdfree) {
        this.sdfree = sdfree;
    }

    public int getIrcut() {
        return ircut;
    }

    public void setIrcut(int ircut) {
        this.ircut = ircut;
    }

    public boolean isTimeline() {
        return timeline;
    }

    public void setTimeline(boolean timeline) {
        this.timeline = timeline;
    }

    public int getSmartConnect() {
        return smartConnect;
    }

    public void setSmartConnect(int smartConnect) {
        this.smartConnect = smartConnect;
    }
}
