/*
 * Reads and writes single values in a named private SharedPreferences file, choosing the typed
 * getter or setter from the runtime class of the default or of the value; getAll returns the whole
 * file. A key must be read back with the same type it was stored with.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 读写工具
 */
public class PrefUtils {

    /**
     * 读取保存的值，返回值的类型与默认值相同
     */
    public static Object get(Context context, String file, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // The default decides the getter, so reading a key stored as a different type throws
        // ClassCastException; for example, get with a default of 0 on a key saved as true.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Anything else is treated as a String: a null default returns null for a missing key, and
        // a non-String default such as a Double throws ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }

    /**
     * 保存值，按值的类型写入
     */
    public static void put(Context context, String file, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as text, so a Double 1.5 becomes "1.5" and null becomes
            // "null"; they must be read back with a String default.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, but later reads see the new value at once.
        editor.apply();
    }

    /**
     * 读取文件中保存的所有值
     */
    public static Map<String, ?> getAll(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
    }
}
