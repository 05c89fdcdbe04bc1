/*
 * Timer tick that moves the close step from the timer's own thread onto the activity's UI thread,
 * by way of HomeAdExitRunnable.
 */
package com.solnerio.common;

import java.util.TimerTask;

final class HomeAdTimerTask extends TimerTask {

    final HomeAdView view;

    HomeAdTimerTask(HomeAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.activity.runOnUiThread(new HomeAdExitRunnable(view));
    }
}
