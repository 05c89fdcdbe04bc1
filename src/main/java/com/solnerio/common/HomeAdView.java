/*
 * Full-screen view for the home ad that loads the saved ad image from the activity's image path,
 * stretches it to the display and draws it. Touches inside two rectangles act as exit and
 * open-link. The rectangles come from the activity's exitButtonRect and okButtonRect arrays in
 * 320x480 coordinates. scheduleTimer starts a one-shot task after durationMillis, and
 * recycleBitmap frees the image.
 */
package com.solnerio.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

class HomeAdView extends View {

    final HomeAdActivity activity;
    final Timer timer;
    TimerTask task;

    Bitmap bitmap;
    Rect exitRect, linkRect;
    /**
     * Display size divided by 320 and 480; touch positions are divided by these before the hit
     * tests.
     */
    float scaleX, scaleY;

    public HomeAdView(HomeAdActivity activity, Context context) {
        super(context);
        this.activity = activity;

        Bitmap bmp = null;
        exitRect = new Rect(activity.exitButtonRect[0], activity.exitButtonRect[1], activity.exitButtonRect[2], activity.exitButtonRect[3]);
        linkRect = new Rect(activity.okButtonRect[0], activity.okButtonRect[1], activity.okButtonRect[2], activity.okButtonRect[3]);
        timer = new Timer();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Touch coordinates are mapped back to a 320x480 reference layout.
        scaleX = (float) metrics.widthPixels / 320;
        scaleY = (float) metrics.heightPixels / 480;

        if (activity.imagePath != null) {
            try {
                // An unreadable or missing file makes decodeFile return null, so no bitmap is kept
                // and onDraw draws nothing.
                bmp = BitmapFactory.decodeFile(
                        activity.imagePath + "/" + activity.imageFileName
                );
            } catch (Exception e) {
            }
        }

        if (bmp != null) {
            bitmap = Bitmap.createScaledBitmap(bmp, metrics.widthPixels, metrics.heightPixels, true);
        }
    }

    public void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void scheduleTimer() {
        task = new HomeAdTimerTask(this);
        timer.schedule(task, activity.durationMillis);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Example: on a 640x960 screen scaleX and scaleY are both 2, so a touch at (600, 900) is
        // tested as (300, 450).
        int x = (int) (event.getX() / scaleX);
        int y = (int) (event.getY() / scaleY);
        // Exit is posted to the UI thread through HomeAdExitRunnable; the link test runs
        // independently after it, so a point inside both rectangles triggers both actions.
        if (exitRect.contains(x, y)) {
            activity.runOnUiThread(new HomeAdExitRunnable(this));
        }

        if (linkRect.contains(x, y)) {
            // A null or empty clickUrl does nothing, while a failure to start the view intent
            // still finishes the activity.
            try {
                if (activity.clickUrl != null && !"".equals(activity.clickUrl)) {
                    Intent intent =
                            new Intent(Intent.ACTION_VIEW, Uri.parse(activity.clickUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            } catch (Exception e) {
                activity.finish();
            }
        }

        return super.onTouchEvent(event);
    }
}
