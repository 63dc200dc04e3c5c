/*
 * Stores every value as text in one private SharedPreferences file: put writes String.valueOf of
 * the value and get reads that text back.
 */
package com.ixranex.rongta.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Values that the extension keeps between runs, such as the last Wi-Fi printer's address. */
public class SPUtils {
    private static final String FILE_NAME = "com.ixranex.rongta";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The saved value of key as text, or defaultObject when none is saved. */
    public static Object get(Context context, String key, Object defaultObject) {
        // The default is returned as text too, so an Integer default of 9100 comes back as "9100"
        // and a null default as "null".
        return preferences(context).getString(key, String.valueOf(defaultObject));
    }

    public static void put(Context context, String key, Object object) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences(context).edit().putString(key, String.valueOf(object)).apply();
    }
}
