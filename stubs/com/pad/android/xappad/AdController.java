/* Stand-in for the notification ad service: loading a notification writes one log line. */
package com.pad.android.xappad;

import android.content.Context;
import android.util.Log;

public class AdController {

    public AdController(Context context, String sectionId) {
    }

    public void loadNotification() {
        Log.i("AdController", "loadNotification");
    }
}
