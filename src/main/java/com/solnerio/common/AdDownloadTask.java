/*
 * Downloads the activity's ad image on a background thread when a network is available, the image
 * URL is non-empty and the activity reports a new version. The body is written to a temporary file
 * in the image directory and then renamed to the final ad file name. Only after the rename is the
 * latest version number stored in the activity's preferences, so the saved version matches the
 * image on disk. Any exception ends the run silently.
 */
package com.solnerio.common;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class AdDownloadTask implements Runnable {

    final HomeAdActivity activity;

    AdDownloadTask(HomeAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The image directory is created if it is missing; mkdir makes only the last path
            // segment.
            File dir = new File(activity.imagePath);
            if (!dir.exists()) {
                dir.mkdir();
            }

            if (activity.isNetworkConnected()
                && activity.imageUrl != null && !"".equals(activity.imageUrl)) {
                if (activity.hasNewVersion) {
                    URL url = new URL(activity.imageUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    InputStream is = conn.getInputStream();

                    FileOutputStream fos =
                            new FileOutputStream(activity.imagePath + "/" + activity.packageName + ".tmp.jpg");
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    try {
                        File src = new File(dir, activity.packageName + ".tmp.jpg");
                        File dst = new File(activity.imagePath + "/" + activity.packageName + ".ad.jpg");
                        src.renameTo(dst);

                        SharedPreferences.Editor editor = activity.prefs.edit();
                        editor.putInt("version", activity.latestVersion);
                        editor.commit();
                    } catch (Exception ee) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
