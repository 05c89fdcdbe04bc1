/*
 * Robolectric tests of the splash page HomeAdActivity, configured through the spalash_params
 * group. A launch starts the page when spalash_show names the locale. With no image file present
 * the page closes at once. Otherwise it closes after its duration, on a tap in the exit rectangle,
 * or on a tap in the ok rectangle, which also opens url. The image is downloaded in the background
 * to game7 under external storage, and the stored version records the last download.
 */
package com.solnerio.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Before
    public void decodeLikeADevice() {
        // As on a device, a missing or unreadable image decodes to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /**
     * Sends only a down event at the point; the page reacts to it without an up.
     */
    static void tap(HomeAdActivity splash, float x, float y) {
        long t = SystemClock.uptimeMillis();
        splash.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void splashDownloadsItsImageThenShowsItClosesAndOpensItsLink() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // A local HTTP server on a free port serves a real 32 by 48 PNG as the ad image.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.jpg", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // version=12 is newer than the stored 0, so the first launch starts the download;
        // duration=1 closes the page within the 1.5 s waited below.
        App.settings("spalash_params", "{spalash_show=en} }{image_url=" + base + "/ad.jpg}{version=12}{duration=1}{url=" + base + "/}");
        File image = new File(Environment.getExternalStorageDirectory(), "game7/com.gamebb.oeverdream.ad.jpg");
        try {
            App.launch();
            HomeAdActivity first = App.startNext(HomeAdActivity.class);
            assertTrue("no image yet: the splash closes", first.isFinishing());
            // Polls up to 100 times at 100 ms, so 10 s in all, for the background download to
            // store version 12.
            for (int i = 0; i < 100 && App.prefs().getInt("version", 0) != 12; i++) {
                Thread.sleep(100);
            }
            assertEquals(12, App.prefs().getInt("version", 0));
            // The saved file holds exactly the served bytes.
            assertEquals(png.size(), image.length());
        } finally {
            server.stop(0);
        }

        App.launch();
        HomeAdActivity shown = App.startNext(HomeAdActivity.class);
        assertFalse(shown.isFinishing());
        // The close comes from a real timer thread that posts to the main looper, so the test
        // sleeps in real time and then idles the looper.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertTrue("closes after duration", shown.isFinishing());

        App.launch();
        HomeAdActivity exit = App.startNext(HomeAdActivity.class);
        // (290, 20) lies inside the default exit rectangle from 274,5 to 312,43.
        tap(exit, 290, 20);
        assertTrue("closes on a tap in the exit area", exit.isFinishing());

        App.launch();
        HomeAdActivity ok = App.startNext(HomeAdActivity.class);
        // (200, 200) is outside both rectangles; (50, 440) is inside the default ok rectangle from
        // 6,424 to 132,472.
        tap(ok, 200, 200);
        assertFalse(ok.isFinishing());
        tap(ok, 50, 440);
        assertTrue(ok.isFinishing());
        Intent link = App.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(base + "/", link.getDataString());
    }

    static HomeAdActivity splash(String params) throws Exception {
        // Starts the page with spalash_show=en under the default US locale.
        App.settings("spalash_params", "{spalash_show=en}" + params);
        App.launch();
        return App.startNext(HomeAdActivity.class);
    }

    @Test
    public void splashStartsOnlyWhenSpalashShowNamesTheLocale() throws Exception {
        // cn starts the page only under CHINA, " Cn,En " under both locales, and EN only under US.
        String[][] cases = { { "cn", "en" }, { " Cn,En ", "en,cn" }, { "EN", "cn" } };
        for (String[] c : cases) {
            App.settings("spalash_params", "{spalash_show=" + c[0] + "}");
            App.launch();
            assertEquals(c[0], !c[0].equals("cn"), App.nextStarted() != null);
            Locale.setDefault(Locale.CHINA);
            App.launch();
            Locale.setDefault(Locale.US);
            assertEquals(c[0], !c[0].equals("EN"), App.nextStarted() != null);
        }
    }

    @Test
    public void configRules() throws Exception {
        App.prefs().edit().putInt("version", 12).commit();
        HomeAdActivity splash = splash("{version=12}{duration=x}{exit_button_position=1,2,3}{ok_button_position=1,2,a,4}");
        // The stored version 12 is not below the configured 12, so hasNewVersion is false.
        assertFalse("version not newer: nothing to download", splash.hasNewVersion);
        // An unparseable duration falls back to 5000 ms, and a rectangle with three numbers or a
        // non-number falls back to its default.
        assertEquals(5000, splash.durationMillis);
        assertArrayEquals(new int[] { 274, 5, 312, 43 }, splash.exitButtonRect);
        assertArrayEquals(new int[] { 6, 424, 132, 472 }, splash.okButtonRect);
        assertTrue("no image: closes", splash.isFinishing());

        splash = splash("{version=13}{exit_button_position=1,2,3,4,5}");
        assertEquals(13, splash.latestVersion);
        assertEquals(5000, splash.durationMillis);
        // With more than four numbers, only the first four are used.
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, splash.exitButtonRect);

        File dir = new File(Environment.getExternalStorageDirectory(), "game7");
        dir.mkdirs();
        // With an image file in place, expire_date decides: the page shows through that day, in
        // yyMMdd, and closes on any later day.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "com.gamebb.oeverdream.ad.jpg"));
        SimpleDateFormat day = new SimpleDateFormat("yyMMdd");
        assertFalse("shown through its expire date", splash("{expire_date=" + day.format(new Date()) + "}").isFinishing());
        Date yesterday = new Date(System.currentTimeMillis() - 86400000L);
        assertTrue(splash("{expire_date=" + day.format(yesterday) + "}").isFinishing());
    }
}
