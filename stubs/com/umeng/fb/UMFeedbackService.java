/*
 * Stand-in for the feedback service: opening it writes one log line naming it; the rest does
 * nothing.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

    public static void enableNewReplyNotification(Context context, NotificationType type) {
    }

    public static void setGoBackButtonVisible() {
    }

    /**
     * The real service opens its feedback screen; this stub starts no activity.
     */
    public static void openUmengFeedbackSDK(Context context) {
        Log.i("UMFeedbackService", "openUmengFeedbackSDK");
    }
}
