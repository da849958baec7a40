// Stand-in for the customer-service chat SDK: init keeps the activity, the setters keep the user, and
// showFAQs starts the FAQ screen with the user and the tags as extras.
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

public class ELvaChatServiceSdk {

    private static Activity activity;
    private static String userId = "";
    private static String userName = "";
    private static String serverId = "";

    public static void init(Activity hostActivity, String appKey, String domain, String appId) {
        activity = hostActivity;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setServerId(String id) {
        serverId = id;
    }

    public static void showFAQs(HashMap<String, String> tags) {
        activity.startActivity(new Intent("com.ljoy.chatbot.FAQ")
                .putExtra("userId", userId)
                .putExtra("userName", userName)
                .putExtra("serverId", serverId)
                .putExtra("tags", tags));
    }
}
