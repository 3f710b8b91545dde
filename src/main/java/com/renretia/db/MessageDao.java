/*
 * Stores MessageBean rows in a single SQLite table and reads them back, filtered by camera ID
 * (did) and message type. getInstance hands out the shared instance, which its SQLiteOpenHelper
 * ties to the application context. insert, update and delete go through the writable database;
 * count and list queries go through the readable one. Every public method is synchronized on the
 * instance, so calls from the thread pool and the UI thread run one at a time. count is private
 * and runs only inside these synchronized methods.
 */
package com.renretia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renretia.camManager.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored messages (SQLite database "message.db"): alarms (msgType 3), pictures (1) and local
 * videos (2), each under its camera's ID. One per process.
 */
public class MessageDao {
    private static final String TABLE = "message";
    /**
     * Replaced whenever getInstance sees a different application context. Callers should therefore
     * fetch it through getInstance and not cache an old reference.
     */
    private static MessageDao instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    /** The store of this process; a new application context (a new process, as in a test) opens it anew. */
    public static synchronized MessageDao getInstance(Context context) {
        // Falls back to the given context when it has no application context, so the identity
        // check below always compares against a non-null value.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compares by identity: any Context object other than the one stored, even one for the
        // same app, builds a new DAO and a new helper.
        if (instance == null || instance.context != app) {
            instance = new MessageDao(app);
        }
        return instance;
    }

    private MessageDao(Context context) {
        this.context = context;
        // Version 1. The helper opens or creates the file lazily, on the first getWritableDatabase
        // or getReadableDatabase call, and onCreate then builds the table.
        helper = new SQLiteOpenHelper(context, "message.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " msg_type INTEGER, did TEXT, device_name TEXT, message TEXT, time INTEGER,"
                        + " local_path TEXT, alarm_type INTEGER, read INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Stores the message and returns its row id (-1 on failure). */
    public synchronized int insert(MessageBean bean) {
        ContentValues values = new ContentValues();
        values.put("msg_type", bean.getMsgType());
        values.put("did", bean.getDid());
        values.put("device_name", bean.getDeviceName());
        values.put("message", bean.getMessage());
        values.put("time", bean.getTime());
        values.put("local_path", bean.getLocalPath());
        values.put("alarm_type", bean.getAlarmType());
        values.put("read", bean.getRead());
        // SQLiteDatabase.insert returns the new row id, or -1 on a failed insert. The cast narrows
        // it to int, and the same value goes back into the bean.
        int id = (int) helper.getWritableDatabase().insert(TABLE, null, values);
        bean.setId(id);
        return id;
    }

    public synchronized void delete(int id) {
        // Removing an id that does not exist changes no row and raises no error.
        helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Removes every message of the camera. */
    public synchronized void deleteDeviceMessage(String did) {
        // Removes alarms, pictures and videos alike, since only did is matched and msg_type is
        // not.
        helper.getWritableDatabase().delete(TABLE, "did = ?", new String[]{did});
    }

    /** Attaches a picture file to a message (an alarm's snapshot). */
    public synchronized void setPicturePaht(int id, String path) {
        ContentValues values = new ContentValues();
        values.put("local_path", path);
        // Changes only local_path. If no row has this id, nothing is updated and nothing is
        // reported.
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized int getPictureCount(String did) {
        return count(did, 1);
    }

    public synchronized int getVideoCount(String did) {
        return count(did, 2);
    }

    private int count(String did, int msgType) {
        // Counts rows in SQL without loading them. For example, getPictureCount("X") counts rows
        // where did = "X" and msg_type = 1.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE,
                "did = ? AND msg_type = ?", new String[]{did, String.valueOf(msgType)});
    }

    /** The camera's messages of one type, newest first. */
    public synchronized List<MessageBean> getMessageList(String did, int msgType) {
        List<MessageBean> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, "did = ? AND msg_type = ?",
                new String[]{did, String.valueOf(msgType)}, null, null, "time DESC, id DESC");
        try {
            while (c.moveToNext()) {
                MessageBean bean = new MessageBean();
                bean.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                bean.setMsgType(c.getInt(c.getColumnIndexOrThrow("msg_type")));
                bean.setDid(c.getString(c.getColumnIndexOrThrow("did")));
                bean.setDeviceName(c.getString(c.getColumnIndexOrThrow("device_name")));
                bean.setMessage(c.getString(c.getColumnIndexOrThrow("message")));
                bean.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
                bean.setLocalPath(c.getString(c.getColumnIndexOrThrow("local_path")));
                bean.setAlarmType(c.getInt(c.getColumnIndexOrThrow("alarm_type")));
                bean.setRead(c.getInt(c.getColumnIndexOrThrow("read")));
                list.add(bean);
            }
        } finally {
            // Closed in finally so that a failing getColumnIndexOrThrow does not leave the cursor
            // open.
            c.close();
        }
        return list;
    }
}
