/*
 * Gives a random UUID that the first call stores under "uuid" in the private "device" preferences,
 * so later calls, even after a restart, read back the same one.
 */
package com.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Utils {

    /*设备唯一标识: 第一次生成后保存*/
    public static String getDeviceUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
