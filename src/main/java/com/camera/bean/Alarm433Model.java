/*
 * Only the alarm sound and the switch can change after construction. All other fields are fixed by
 * the constructor, and several of them (alarmcam, alarmkey, alarm433name) have no accessor here.
 */
package com.camera.bean;

/**
 * One slot of a camera's 433 MHz sensor table: zone and position (sit), the sensor type, its
 * alarm sound, whether a sensor is paired (alarmcam 2), its key, preset and switch, and its name.
 */
public class Alarm433Model {
    private int zone;
    private int sit;
    private int alarm433type;
    private int alarm_audio;
    private int alarmcam;
    private String alarmkey;
    private int ptz;
    private int alarmswitch;
    private String alarm433name;

    /**
     * Parameter names differ from the fields: alarmaudio fills alarm_audio and alarmptz fills ptz.
     * Most arguments are ints in a fixed order, so swapped arguments still compile.
     */
    public Alarm433Model(int zone, int sit, int alarm433type, int alarmaudio, int alarmcam, String alarmkey,
                         int alarmptz, int alarmswitch, String alarm433name) {
        this.zone = zone;
        this.sit = sit;
        this.alarm433type = alarm433type;
        this.alarm_audio = alarmaudio;
        this.alarmcam = alarmcam;
        this.alarmkey = alarmkey;
        this.ptz = alarmptz;
        this.alarmswitch = alarmswitch;
        this.alarm433name = alarm433name;
    }

    public int getZone() {
        return zone;
    }

    public int getSit() {
        return sit;
    }

    public int getAlarm433Type() {
        return alarm433type;
    }

    public int getAlarm_audio() {
        return alarm_audio;
    }

    public void setAlarm_audio(int alarm_audio) {
        this.alarm_audio = alarm_audio;
    }

    public int getAlarmswitch() {
        return alarmswitch;
    }

    public void setAlarmswitch(int alarmswitch) {
        this.alarmswitch = alarmswitch;
    }

    /**
     * Returns the value that was passed to the constructor as alarmptz.
     */
    public int getPtz() {
        return ptz;
    }
}
