/*
 * Helpers shared by the Robolectric tests. They write online settings and the install time into
 * SharedPreferences, start the launcher activity, and read back started intents, log counts and
 * window-manager views. Settings go into the online_config file that the stubbed
 * MobclickAgent.getConfigParams reads, so they take effect only for launches made after they are
 * written.
 */
package com.solnerio.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Starts the app as the home screen does, with online settings as the settings server delivers them. */
final class App {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void settings(String group, String value) {
        // commit writes synchronously, so the very next launch sees the value.
        app().getSharedPreferences("online_config", Context.MODE_PRIVATE).edit().putString(group, value).commit();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    static void installedSecondsAgo(long seconds) {
        // installtimestamp holds milliseconds: 120 seconds gives the current time minus 120000.
        prefs().edit().putLong("installtimestamp", System.currentTimeMillis() - seconds * 1000).commit();
    }

    /** Resolves the launcher from the manifest and sets that activity up. */
    static ActivityController<? extends Activity> start() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so work done on resume, such as adding the banner,
        // is finished on return.
        return Robolectric.buildActivity(main, intent).setup();
    }

    static BaseActivity launch() throws Exception {
        return (BaseActivity) start().get();
    }

    /** Sets up the activity that the app asked the system to start last. */
    static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted() {
        // Returns null when nothing was started; each call takes the intent off the queue, so a
        // second call sees the next one.
        return shadowOf(app()).getNextStartedActivity();
    }

    static int logs(String tag) {
        // Counts every line logged under the tag during the current test, not since the last call.
        return ShadowLog.getLogsForTag(tag).size();
    }

    static void pressMenuKey(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A down and then an up, as in a real key press, sent through the decor view so the
        // activity's key handling runs; idling the looper then runs anything it posted.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowLooper.idleMainLooper();
    }

    static List<View> windows() {
        // Lists the views added through the window manager, which is where the banner is added as
        // its own window.
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }
}
