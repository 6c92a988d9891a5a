/*
 * Both methods open the same private "privacy" preferences file on each call, so a key written by
 * put is read back by get with a default of the same type.
 */
package com.briladex.mypet.android.privacy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，按默认值（或写入值）的类型：boolean 或 long
 */
public class SPUtil {

    private static final String FILE_NAME = "privacy";

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // Any default that is not a Boolean must be a Long, since it is cast and unboxed here.
        return sp.getLong(key, (Long) defaultObject);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putLong(key, (Long) object);
        }
        // apply makes the value visible to later reads at once and writes it to disk in the
        // background.
        editor.apply();
    }
}
