/*
 * SQLite helper for one table that keys alarms by account, device name, creation time and content,
 * and stores each Alarm whole as Gson JSON. getInstance keeps one helper for each application
 * context. queryAlarms decodes the stored JSON back into objects, and insertAlarms writes a batch
 * in one transaction, replacing any row with the same key.
 */
package cn.zalvotec.msg.data.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zalvotec.msg.data.local.entity.Alarm;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地告警（tb_alarm），按账号存取，新的在前；读写需在子线程
 */
public class AlarmDbHelper extends SQLiteOpenHelper {

    private static AlarmDbHelper sInstance;
    /**
     * Remembered so that a call with a different application context, compared by reference,
     * builds a new helper.
     */
    private static Context sAppContext;
    private final Gson mGson = new Gson();

    private AlarmDbHelper(Context context) {
        super(context, "yuntu_alarm.db", null, 1);
    }

    public static synchronized AlarmDbHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sAppContext != app) {
            sInstance = new AlarmDbHelper(app);
            sAppContext = app;
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is NOT NULL, which is why insertAlarms turns null fields into text before
        // writing.
        db.execSQL("CREATE TABLE tb_alarm (account TEXT NOT NULL, ter_name TEXT NOT NULL, create_time TEXT NOT NULL,"
                + " content TEXT NOT NULL, json TEXT NOT NULL, PRIMARY KEY (account, ter_name, create_time, content))");
    }

    /**
     * Version 1 is the only schema, so nothing runs here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<Alarm> queryAlarms(String account) {
        List<Alarm> alarms = new ArrayList<>();
        // ORDER BY compares the stored text, so it follows time order only when every create_time
        // uses the same fixed-width format.
        Cursor c = getReadableDatabase().rawQuery("SELECT json FROM tb_alarm WHERE account = ? ORDER BY create_time DESC",
                new String[]{account});
        try {
            while (c.moveToNext()) {
                // Each row holds the whole object, so IsRead comes back as it was when the row was
                // written.
                alarms.add(mGson.fromJson(c.getString(0), Alarm.class));
            }
        } finally {
            // The cursor is closed even if decoding a row throws.
            c.close();
        }
        return alarms;
    }

    /**
     * 写入告警，同一设备同一时刻的同一内容覆盖旧的（如已读状态）
     */
    public void insertAlarms(String account, List<Alarm> alarms) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Alarm alarm : alarms) {
                ContentValues values = new ContentValues();
                values.put("account", account);
                // String.valueOf stores a null field as the text "null", so two alarms that differ
                // only by having null names share one key.
                values.put("ter_name", String.valueOf(alarm.TerName));
                values.put("create_time", String.valueOf(alarm.CreateTime));
                values.put("content", String.valueOf(alarm.PushContent == null ? alarm.AlarmContent : alarm.PushContent));
                values.put("json", mGson.toJson(alarm));
                // A key conflict deletes the old row and inserts the new one, so the stored IsRead
                // becomes that of the alarm passed in.
                db.insertWithOnConflict("tb_alarm", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Only a batch that completes is committed; an exception in any row rolls back the
            // whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delectAll(String account) {
        getWritableDatabase().delete("tb_alarm", "account = ?", new String[]{account});
    }
}
