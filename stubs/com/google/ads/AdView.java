/* Stand-in for the banner ad service's view: an empty view; loading an ad writes one log line. */
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
    }

    /**
     * Unlike the real AdView, this requests and shows no ad; it only logs.
     */
    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd");
    }
}
