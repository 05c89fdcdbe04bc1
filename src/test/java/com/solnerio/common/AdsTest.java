/*
 * Robolectric tests of the ad rules, driven only through the online settings that App writes and
 * the log lines of the stubbed ad services. Each test writes groups such as base_params and
 * push_ad_params as {key=value} strings and backdates the install time against ad_delay. It then
 * launches the launcher activity or sends a connectivity broadcast. Results are read from log
 * counts per tag, from the banner windows and from counters in SharedPreferences. The showDialog
 * flag links the icon ad rules to the push ad rules.
 */
package com.solnerio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.ads.AdView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    static boolean showDialog() {
        // Defaults to true, so a flag that was never written counts as still set.
        return App.app().getSharedPreferences("firstTime", 0).getBoolean("showDialog", true);
    }

    static List<View> banners() {
        return App.windows().stream().filter(v -> v instanceof AdView).collect(Collectors.toList());
    }

    static void networkChanged() {
        App.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper lets the broadcast receivers run before the test reads the log
        // counts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void forcedIconAdShowsOnceAdDelayHasPassed() throws Exception {
        App.settings("base_params", "{ad_delay=60}");
        App.settings("push_ad_params", "{airpush_force=on}");
        // 30 s since install is below the 60 s ad_delay, so no icon ad shows yet, though the
        // forced setting already clears showDialog.
        App.installedSecondsAgo(30);
        App.launch();
        assertEquals(0, App.logs("IconAd"));
        assertFalse(showDialog());

        // Force is removed here, yet the next launch past the delay still shows the icon ad, and
        // showDialog stays cleared.
        App.settings("push_ad_params", "");
        App.installedSecondsAgo(120);
        App.launch();
        assertEquals(1, App.logs("IconAd"));
        assertFalse(showDialog());
    }

    @Test
    public void policyCountLimitsIconAdsThenClearsShowDialog() throws Exception {
        App.settings("base_params", "{ad_delay=60}");
        // The spaces around 2 show that the count is trimmed before it is parsed.
        App.settings("push_ad_params", "{airpush_policy_count= 2 }");
        App.installedSecondsAgo(30);
        App.launch();
        assertEquals(0, App.prefs().getInt("airpushExecuteCount", 0));

        App.installedSecondsAgo(120);
        App.launch();
        App.launch();
        assertEquals(2, App.logs("IconAd"));
        assertEquals(2, App.prefs().getInt("airpushExecuteCount", 0));
        // At the limit of 2 the flag is still set; the next launch shows no icon ad and clears it.
        assertTrue(showDialog());
        App.launch();
        assertEquals(2, App.logs("IconAd"));
        assertFalse(showDialog());
        // Once showDialog is cleared, icon ads show again without raising airpushExecuteCount.
        App.launch();
        assertEquals(3, App.logs("IconAd"));
        assertEquals(2, App.prefs().getInt("airpushExecuteCount", 0));
    }

    @Test
    public void bannerComesWithResumeAndGoesWithPauseAndTheMenu() throws Exception {
        // more_show=en enables the options menu, so the menu key can hide the banner.
        App.settings("base_params", "{ad_delay=60}{banner_ad_alpha=0.5}");
        App.settings("more_params", "{more_show=en}");
        App.installedSecondsAgo(120);
        ActivityController<? extends Activity> controller = App.start();
        BaseActivity main = (BaseActivity) controller.get();
        assertTrue(main.callBack);
        // The banner is its own TYPE_PHONE window at the bottom left, with banner_ad_alpha as its
        // alpha.
        View banner = banners().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) banner.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, params.gravity);
        assertEquals(0.5f, params.alpha, 0);

        // Each menu key press toggles the banner, first removing it and then bringing it back.
        App.pressMenuKey(main);
        assertEquals(0, banners().size());
        App.pressMenuKey(main);
        assertEquals(1, banners().size());
        controller.pause();
        assertEquals(0, banners().size());
        controller.resume();
        assertEquals(1, banners().size());
    }

    @Test
    public void bannerSwitchAlphaAndDelay() throws Exception {
        App.installedSecondsAgo(120);
        // Each value alone keeps the banner off: the switch off in any case or spacing, 0, a
        // negative alpha, or ad_delay=600 against a 120 s old install, the later ad_delay
        // overriding the 60 before it.
        String[] off = { "{banner_ad_switch=off}", "{banner_ad_switch= FALSE }", "{banner_ad_switch=0}",
                "{banner_ad_alpha=-1}", "{ad_delay=600}" };
        for (String base : off) {
            App.settings("base_params", "{ad_delay=60}" + base);
            App.launch();
            assertEquals(base, 0, banners().size());
        }
        // Any other switch value keeps the banner on, and an alpha that does not parse falls back
        // to 1.
        App.settings("base_params", "{ad_delay=60}{banner_ad_switch=yes}{banner_ad_alpha=x}");
        App.launch();
        assertEquals(1, banners().size());
        assertEquals(1f, ((WindowManager.LayoutParams) banners().get(0).getLayoutParams()).alpha, 0);
    }

    @Test
    public void connectivityChangeShowsPushAndNotificationAds() throws Exception {
        App.settings("base_params", "{ad_delay=60}{push_ad_switch=on}");
        App.settings("push_ad_params", "{leadbolt_push_count=2} }{leadbolt_push_period_days=1}{leadbolt_push_interval_time=0}");
        App.installedSecondsAgo(120);
        // No launch has happened, so showDialog is still set: the notification ad fires, the push
        // ad does not, and the notification counters are written.
        networkChanged();
        assertEquals("push ads wait for showDialog to clear", 0, App.logs("AdClient"));
        assertEquals(1, App.logs("AdController"));
        assertEquals(1, App.prefs().getInt("leadbolt_notification_times", 0));
        assertTrue(App.prefs().getLong("leadbolt_notification_lasttime", -1) > 0);

        // airpush_force plus a launch clears showDialog, so the next change shows push ads,
        // logging twice under AdClient.
        App.settings("push_ad_params", "{airpush_force=true}{leadbolt_push_count=2}{leadbolt_push_period_days=1}{leadbolt_push_interval_time=0}");
        App.launch();
        networkChanged();
        assertEquals(2, App.logs("AdClient"));
        assertEquals(2, App.logs("AdController"));
        // A third change is blocked, because the period has not passed and
        // leadbolt_notification_times has reached the count of 2.
        networkChanged();
        assertEquals("at most leadbolt_push_count a period", 2, App.logs("AdController"));
    }

    @Test
    public void notificationRules() throws Exception {
        // The interval is 3600000 ms, one hour; the period is 2 days of 86400000 ms each.
        App.settings("push_ad_params", "{leadbolt_push_count=2}{leadbolt_push_period_days=2}{leadbolt_push_interval_time=3600000}");
        App.settings("base_params", "{ad_delay=60}{push_ad_switch=off}");
        App.installedSecondsAgo(120);
        networkChanged();
        App.settings("base_params", "{ad_delay=600}");
        networkChanged();
        assertEquals("switched off, then before ad_delay", 0, App.logs("AdController"));

        // With push_ad_switch absent and the delay passed, notifications fire again.
        App.settings("base_params", "{ad_delay=60}");
        networkChanged();
        // The second change comes well inside the one-hour interval, so it is skipped.
        networkChanged();
        assertEquals("an interval apart", 1, App.logs("AdController"));

        // The count is at its limit and the last ad was one day ago, so the 2-day period still
        // holds.
        SharedPreferences.Editor edit = App.prefs().edit().putInt("leadbolt_notification_times", 2);
        edit.putLong("leadbolt_notification_lasttime", System.currentTimeMillis() - 86400000L).commit();
        networkChanged();
        assertEquals("the period has not passed", 1, App.logs("AdController"));
        // Two days back the period is over: the ad fires and times restarts at 1.
        App.prefs().edit().putLong("leadbolt_notification_lasttime", System.currentTimeMillis() - 2 * 86400000L).commit();
        networkChanged();
        assertEquals("the period passed: the count resets", 2, App.logs("AdController"));
        assertEquals(1, App.prefs().getInt("leadbolt_notification_times", 0));
    }
}
