package com.p2p.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for one camera behind the native P2P library: a simulated camera with real state.
 *
 * State: {@link #state} is the camera's entry of stubs/cameras.json (id, user, password, type,
 * name, firmware, lan, picture ...). Its "params" object holds, per get code, the JSON object the
 * camera answers to that code; a get answers from it and a set changes it, so what was set is what
 * the next get reads. Top-level "sets" / "set_ints" of the data file say which get object a set
 * code changes and which keys it renames ("sets": {"24588": {"get": "24578", "rename":
 * {"motion_armed": "alarm_motion_armed"}}}). A value of another type than the stored one is refused
 * (answer 0), otherwise the set answers 1.
 *
 * Commands of a special form (a list, a table, a file ...) register a handler for their code in
 * GETS / SETS / SET_INTS (from a static block of their own section in P2PApi); a handler wins over
 * the generic rule. Events (answers, alarms, frames ...) go out through P2PApi to every session
 * connected to this camera, on the library thread.
 */
public class SimCamera {

    public interface Get {
        /** The JSON text to answer, or null to send no answer. */
        String answer(SimCamera cam) throws JSONException;
    }

    public interface Set {
        /** 1 done, 0 refused. */
        int apply(SimCamera cam, String json) throws JSONException;
    }

    public interface SetInt {
        int apply(SimCamera cam, int value) throws JSONException;
    }

    public static final Map<Integer, Get> GETS = new HashMap<>();
    public static final Map<Integer, Set> SETS = new HashMap<>();
    public static final Map<Integer, SetInt> SET_INTS = new HashMap<>();

    /** The camera's entry of the data file; it is the camera's state and changes with it. */
    public final JSONObject state;
    /** The "sets" and "set_ints" tables of the data file (shared by all cameras). */
    private final JSONObject rules;

    SimCamera(JSONObject state, JSONObject rules) throws JSONException {
        this.state = state;
        this.rules = rules;
        if (!state.has("params")) {
            state.put("params", new JSONObject());
        }
    }

    public String getId() {
        return state.optString("id");
    }

    public String getPassword() {
        return state.optString("password");
    }

    public String getUser() {
        return state.optString("user", "admin");
    }

    public int getType() {
        return state.optInt("type");
    }

    public String getName() {
        return state.optString("name");
    }

    /** Reachable on the LAN (false: switched off, or waiting in Wi-Fi setup mode). */
    public boolean isOnLan() {
        return state.optBoolean("lan", true);
    }

    public JSONObject params() {
        return state.optJSONObject("params");
    }

    /** The object a get of code answers, created empty when missing. */
    public JSONObject params(int code) throws JSONException {
        JSONObject p = params().optJSONObject(String.valueOf(code));
        if (p == null) {
            p = new JSONObject();
            params().put(String.valueOf(code), p);
        }
        return p;
    }

    /** What the camera reports at login: firmware, battery, SD card, admin account. */
    synchronized String deviceInfo() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("sys_ver", state.optString("firmware"));
        o.put("battery", state.optInt("battery", -1));
        o.put("timeline", state.optBoolean("timeline", false));
        o.put("sdstatus", state.optInt("sdstatus", 0));
        o.put("sdtotal", state.optInt("sdtotal", 0));
        o.put("sdfree", state.optInt("sdfree", 0));
        o.put("admin", state.optString("user", "admin"));
        return o.toString();
    }

    synchronized String get(int code) throws JSONException {
        Get g = GETS.get(code);
        if (g != null) {
            return g.answer(this);
        }
        JSONObject p = params().optJSONObject(String.valueOf(code));
        return p == null ? null : p.toString();
    }

    synchronized int set(int code, String json) throws JSONException {
        Set s = SETS.get(code);
        if (s != null) {
            return s.apply(this, json);
        }
        JSONObject values;
        try {
            values = new JSONObject(json);
        } catch (JSONException e) {
            return 0;
        }
        JSONObject rule = rules.optJSONObject("sets") == null ? null
                : rules.optJSONObject("sets").optJSONObject(String.valueOf(code));
        int target = rule == null ? code : rule.optInt("get", code);
        JSONObject rename = rule == null ? null : rule.optJSONObject("rename");
        JSONObject into = params(target);
        JSONObject changed = new JSONObject();
        for (Iterator<String> it = values.keys(); it.hasNext(); ) {
            String key = it.next();
            String name = rename != null && rename.has(key) ? rename.getString(key) : key;
            Object value = values.get(key);
            Object old = into.opt(name);
            if (old != null && (old instanceof Number) != (value instanceof Number)) {
                return 0;
            }
            changed.put(name, value);
        }
        for (Iterator<String> it = changed.keys(); it.hasNext(); ) {
            String key = it.next();
            into.put(key, changed.get(key));
        }
        return 1;
    }

    synchronized int setInt(int code, int value) throws JSONException {
        SetInt s = SET_INTS.get(code);
        if (s != null) {
            return s.apply(this, value);
        }
        JSONObject rule = rules.optJSONObject("set_ints") == null ? null
                : rules.optJSONObject("set_ints").optJSONObject(String.valueOf(code));
        if (rule == null) {
            params(code).put("value", value);
            return 1;
        }
        if (value < rule.optInt("min", Integer.MIN_VALUE) || value > rule.optInt("max", Integer.MAX_VALUE)) {
            return 0;
        }
        params(rule.getInt("get")).put(rule.getString("key"), value);
        return 1;
    }

    /**
     * The current picture as RGB pixels: the camera's colour ("picture", hex) with a light square
     * whose place follows the view's pan and tilt ("pan", "tilt" in -100..100).
     */
    public synchronized int[] picture(int width, int height) {
        int bg = (int) Long.parseLong(state.optString("picture", "336699"), 16) & 0xffffff;
        int size = Math.max(2, Math.min(width, height) / 4);
        int cx = width / 2 + state.optInt("pan") * (width - size) / 200;
        int cy = height / 2 + state.optInt("tilt") * (height - size) / 200;
        int[] rgb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean mark = Math.abs(x - cx) < size / 2 && Math.abs(y - cy) < size / 2;
                rgb[y * width + x] = mark ? 0xf0f0f0 : bg;
            }
        }
        return rgb;
    }

    /** The current picture as a JPEG (what a snapshot, 24597, answers). */
    public byte[] snapshotJpeg() {
        int w = 640;
        int h = 360;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, picture(w, h), 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            return new byte[0];
        }
        return out.toByteArray();
    }
}
