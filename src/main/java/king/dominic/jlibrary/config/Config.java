/*
 * Keeps string settings in a SQLite table named config behind a process-wide singleton. init must
 * run before getInstance. getValue and putValue each open the database through the helper, read
 * via queryValue and close it again, and both are synchronized on the instance.
 */
package king.dominic.jlibrary.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import king.dominic.jlibrary.log.Log2;

public class Config {

    /**
     * Created by init; getInstance throws until it is set.
     */
    private static Config instance;

    private final DatabaseHelper dbHelper;

    private Config(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Gives the first matching row's value, or null when no row matches; putValue uses that null
     * to pick insert over update.
     */
    private String queryValue(SQLiteDatabase db, String key) {
        Cursor cursor = null;
        String result = null;
        try {
            cursor = db.rawQuery("SELECT value FROM config WHERE key=?", new String[]{key});
            if (cursor.moveToFirst()) result = cursor.getString(0);
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public static Config getInstance() {
        if (instance == null)
            throw new RuntimeException("Config has not init!");
        return instance;
    }

    /**
     * Double-checked creation: later calls return the existing instance and ignore the context
     * passed in.
     */
    public static Config init(Context context) {
        if (instance == null) {
            synchronized (Config.class) {
                if (instance == null) {
                    instance = new Config(context);
                }
            }
        }
        return instance;
    }

    public synchronized String getValue(String key) {
        Log2.info("Config", "Get Config:key-" + key);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String result = queryValue(db, key);
        db.close();
        Log2.info("Config", "Return Config:value-" + result);
        return result;
    }

    public synchronized void putValue(String key, String value) {
        Log2.info("Config", "Put Config:key-" + key + ",value-" + value);
        if (key == null) {
            throw new RuntimeException("You cannot put a null key !");
        }
        // A null value is stored as "", so getValue later returns "" instead of null for that key.
        if (value == null) value = "";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        String resultValue = queryValue(db, key);
        // Writes only on change. For an absent key queryValue gives null, so putValue("a","x")
        // inserts; repeating it writes nothing; putValue("a","y") then updates the row.
        if (!value.equals(resultValue)) {
            if (resultValue == null) {
                db.insert("config", null, values);
            } else {
                db.update("config", values, "key=?", new String[]{key});
            }
        }
        db.close();
    }
}
