package com.brarolia.xzpcj.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarolia.xzpcj.app.AMTApplication;

/** The app's SharedPreferences; values are String, Integer, Boolean, Long or Float. */
public class PreferenceUtils {
    private static final String FILE = "xzpcj_prefs";

    private static SharedPreferences prefs() {
        return AMTApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** Stores value under key by its type; any other type is stored as its String. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : String.valueOf(value));
        // apply writes to disk in the background, but a get right after already sees the new
        // value.
        editor.apply();
    }

    /** The stored value typed like def (a String for a null def); def when absent or stored as another type. */
    public static Object get(String key, Object def) {
        SharedPreferences prefs = prefs();
        try {
            if (def instanceof Boolean) return prefs.getBoolean(key, (Boolean) def);
            if (def instanceof Integer) return prefs.getInt(key, (Integer) def);
            if (def instanceof Long) return prefs.getLong(key, (Long) def);
            if (def instanceof Float) return prefs.getFloat(key, (Float) def);
            // A null def reads a String; a key holding a non-String then lands in the catch and
            // gives null.
            return prefs.getString(key, def == null ? null : String.valueOf(def));
        } catch (ClassCastException e) {
            return def;
        }
    }
}
