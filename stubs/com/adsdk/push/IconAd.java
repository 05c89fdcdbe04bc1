/* Stand-in for the push ad service's icon ad: showing it writes one log line. */
package com.adsdk.push;

import android.content.Context;
import android.util.Log;

public class IconAd {

    public IconAd(Context context) {
    }

    public void show(boolean test) {
        Log.i("IconAd", "show");
    }
}
