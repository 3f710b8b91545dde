package com.p2p.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the TF (SD) card of a simulated camera (part of the P2P library stand-in; P2PApi's
 * TF card section calls it). The card's figures ("sdstatus", "sdtotal", "sdfree" in MB) and its
 * recordings ("records") are in the camera's entry of stubs/cameras.json. A recording is
 * {"day": days from today (0 today, -1 yesterday), "time": "HH:mm:ss", "type": N, "size": bytes,
 * "second": length}; on the card it is /sd/record/yyyyMMdd/HHmmss_N.mp4, N being the kind of
 * recording (1 plain, 2 motion, 4 audio, 6 PIR, 9 433 sensor, 10 doorbell ...).
 *
 * Listing answers onRecordFileList with {"array":[{"record_name0", "record_time0" (epoch seconds,
 * as text), "record_size0", "record_second0", "record_alarm0", "record_alarmcount0"}, ...]}.
 * Playback sends, every FRAME_MS, a frame and the progress as get code 10000: the bytes played
 * since the previous report, the record's size over its length per second, until the whole record
 * is played; while the camera's sound is open (P2PApi.openSound) the record's sound goes with
 * each frame. A download writes the record's bytes to the local file in chunks, reporting each
 * chunk's size through onRecordLoading once it is written.
 */
final class SimTfCard {

    static final int PROGRESS = 10000;
    static final int FRAME_MS = 200;
    static final int FRAME_WIDTH = 320;
    static final int FRAME_HEIGHT = 180;
    static final int CHUNK = 64 * 1024;
    static final int CHUNK_MS = 50;

    /** What a session is playing or downloading; a new one replaces the old. */
    private static final class Transfer {
        final String tfPath;
        volatile boolean on = true;
        long pos;

        Transfer(String tfPath, long pos) {
            this.tfPath = tfPath;
            this.pos = pos;
        }
    }

    private static final Map<Long, Transfer> plays = new ConcurrentHashMap<>();
    private static final Map<Long, Transfer> downloads = new ConcurrentHashMap<>();

    private SimTfCard() {
    }

    /** The session's new playback or download; the one it had before stops. */
    private static Transfer begin(Map<Long, Transfer> transfers, P2PApi.Session s, String tfPath, long pos) {
        Transfer t = new Transfer(tfPath, pos);
        Transfer old = transfers.put(s.id, t);
        if (old != null) {
            old.on = false;
        }
        return t;
    }

    private static void end(Map<Long, Transfer> transfers, P2PApi.Session s, String tfPath) {
        Transfer t = transfers.get(s.id);
        if (t != null && t.tfPath.equals(tfPath)) {
            t.on = false;
            transfers.remove(s.id, t);
        }
    }

    /** The card's recordings from start to end (inclusive, months 1-12), oldest first. */
    static List<JSONObject> records(SimCamera cam, int startYear, int startMonth, int startDay,
                                    int endYear, int endMonth, int endDay) throws JSONException {
        Calendar from = day(startYear, startMonth - 1, startDay, 0);
        Calendar to = day(endYear, endMonth - 1, endDay, 1);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : all(cam)) {
            long t = record.getLong("record_time0") * 1000L;
            if (t >= from.getTimeInMillis() && t < to.getTimeInMillis()) {
                list.add(record);
            }
        }
        return list;
    }

    /** Every recording of the card in the listing's form, oldest first. */
    private static List<JSONObject> all(SimCamera cam) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray records;
        synchronized (cam) {
            if (cam.state.optInt("sdstatus") == 0) {
                return list;
            }
            records = cam.state.optJSONArray("records");
        }
        if (records == null) {
            return list;
        }
        SimpleDateFormat dayName = new SimpleDateFormat("yyyyMMdd", Locale.US);
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            String[] hms = r.getString("time").split(":");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, r.optInt("day"));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
            c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
            c.set(Calendar.MILLISECOND, 0);
            int type = r.optInt("type", 1);
            String name = "/sd/record/" + dayName.format(c.getTime()) + "/" + hms[0] + hms[1] + hms[2]
                    + "_" + type + ".mp4";
            int alarm = type == 1 ? 0 : 1;
            list.add(new JSONObject().put("record_name0", name)
                    .put("record_time0", String.valueOf(c.getTimeInMillis() / 1000))
                    .put("record_size0", r.getInt("size")).put("record_second0", r.getInt("second"))
                    .put("record_alarm0", alarm).put("record_alarmcount0", alarm));
        }
        Collections.sort(list, (a, b) -> Long.compare(Long.parseLong(a.optString("record_time0")),
                Long.parseLong(b.optString("record_time0"))));
        return list;
    }

    private static JSONObject find(SimCamera cam, String tfPath) throws JSONException {
        for (JSONObject record : all(cam)) {
            if (record.getString("record_name0").equals(tfPath)) {
                return record;
            }
        }
        return null;
    }

    private static Calendar day(int year, int month, int day, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c;
    }

    static void list(P2PApi.Session s, int startYear, int startMonth, int startDay,
                     int endYear, int endMonth, int endDay) {
        P2PApi.post(() -> {
            try {
                JSONArray array = new JSONArray();
                for (JSONObject record : records(s.cam, startYear, startMonth, startDay, endYear, endMonth, endDay)) {
                    array.put(record);
                }
                String json = new JSONObject().put("array", array).toString();
                P2PApi.deliver(s, (cb, h) -> cb.onRecordFileList(h, json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    // ------------------------------------------------------------ playback

    static void open(P2PApi.Session s, String tfPath, int offset) {
        P2PApi.post(() -> {
            try {
                JSONObject record = find(s.cam, tfPath);
                if (record == null) {
                    return;
                }
                Transfer play = begin(plays, s, tfPath, Math.max(0, offset));
                playTick(s, play, record.getInt("record_size0"), record.getInt("record_second0"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    static void close(P2PApi.Session s, String tfPath) {
        end(plays, s, tfPath);
    }

    private static void playTick(P2PApi.Session s, Transfer play, int size, int second) {
        if (!play.on || !s.open || play.pos >= size) {
            plays.remove(s.id, play);
            return;
        }
        long step = Math.max(1, Math.min(size - play.pos, (long) size * FRAME_MS / (Math.max(1, second) * 1000L)));
        play.pos += step;
        byte[] nv12 = frame(s.cam, play.pos, size);
        P2PApi.deliver(s, (cb, h) -> cb.onVideoFrame(h, nv12, FRAME_WIDTH, FRAME_HEIGHT));
        String played = String.valueOf(step);
        P2PApi.deliver(s, (cb, h) -> cb.onGetParam(h, PROGRESS, played));
        boolean sound;
        synchronized (s.cam) {
            sound = s.cam.state.optBoolean("sound");
        }
        if (sound) {
            byte[] pcm = P2PApi.tone(FRAME_MS * 8);
            P2PApi.deliver(s, (cb, h) -> cb.onAudio(h, pcm, pcm.length));
        }
        P2PApi.schedule(() -> playTick(s, play, size, second), FRAME_MS);
    }

    /** A frame of the recording: the camera's picture, a light bar along the bottom showing how far it has played. */
    private static byte[] frame(SimCamera cam, long pos, int size) {
        int w = FRAME_WIDTH;
        int h = FRAME_HEIGHT;
        int[] rgb = cam.picture(w, h);
        int bar = (int) (w * pos / Math.max(1, size));
        for (int y = h - 12; y < h; y++) {
            for (int x = 0; x < bar; x++) {
                rgb[y * w + x] = 0xf0f0f0;
            }
        }
        return P2PApi.nv12(rgb, w, h);
    }

    // ------------------------------------------------------------ download

    static void download(P2PApi.Session s, String localPath, String tfPath) {
        P2PApi.post(() -> {
            try {
                JSONObject record = find(s.cam, tfPath);
                if (record == null) {
                    return;
                }
                File file = new File(localPath);
                File dir = file.getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                Transfer load = begin(downloads, s, tfPath, 0);
                OutputStream out = new FileOutputStream(file);
                loadTick(s, load, out, record.getInt("record_size0"));
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        });
    }

    static void stopDownload(P2PApi.Session s, String tfPath) {
        end(downloads, s, tfPath);
    }

    private static void loadTick(P2PApi.Session s, Transfer load, OutputStream out, int size) {
        try {
            if (!load.on || !s.open || load.pos >= size) {
                out.close();
                downloads.remove(s.id, load);
                return;
            }
            int n = (int) Math.min(CHUNK, size - load.pos);
            byte[] chunk = new byte[n];
            for (int i = 0; i < n; i++) {
                // The record's bytes: the same for every download of it.
                chunk[i] = (byte) ((load.pos + i) * 31 + load.tfPath.hashCode());
            }
            out.write(chunk);
            out.flush();
            load.pos += n;
            P2PApi.deliver(s, (cb, h) -> cb.onRecordLoading(h, n));
            P2PApi.schedule(() -> loadTick(s, load, out, size), CHUNK_MS);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
