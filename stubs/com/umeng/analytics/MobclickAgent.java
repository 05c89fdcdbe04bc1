/*
 * Stand-in for the analytics and online-settings service's MobclickAgent. getConfigParams returns
 * what the settings server would have delivered, kept in the app's SharedPreferences file
 * "online_config"; the analytics calls do nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static String getConfigParams(Context context, String name) {
        return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(name, null);
    }

    /**
     * Unlike the real agent, which fetches online parameters from the server, this fetches
     * nothing.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void onError(Context context) {
    }

    public static void setAutoLocation(boolean autoLocation) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
