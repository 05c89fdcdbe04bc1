/* Stand-in for the update service: it checks for nothing. */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context, long intervalMillis) {
    }
}
