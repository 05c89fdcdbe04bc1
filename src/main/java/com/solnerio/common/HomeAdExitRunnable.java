/*
 * Cancels the view's timer and then finishes the view's activity; HomeAdTimerTask posts it onto
 * the UI thread.
 */
package com.solnerio.common;

final class HomeAdExitRunnable implements Runnable {

    final HomeAdView view;

    HomeAdExitRunnable(HomeAdView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.timer.cancel();
        view.activity.finish();
    }
}
