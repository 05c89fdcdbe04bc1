/* Stand-in for the push ad service's client: each ad it shows writes one log line. */
package com.adsdk.push;

import android.content.Context;
import android.util.Log;

public class AdClient {

    public AdClient(Context context) {
    }

    public void showAd(boolean test) {
        Log.i("AdClient", "showAd");
    }

    public void showInterstitial() {
        Log.i("AdClient", "showInterstitial");
    }
}
