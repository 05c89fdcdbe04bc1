/*
 * Robolectric tests of the options menu, the more-games web page and the home screen widget. Each
 * test writes more_params before launching, presses the menu key or calls openMoreGames, and then
 * checks the intent started next through App.nextStarted or App.startNext. Some steps set
 * Locale.CHINA and restore Locale.US in finally blocks, because the more_show and URL rules depend
 * on the default locale.
 */
package com.solnerio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gamebb.oeverdream.MobileMain;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuAndPagesTest {

    @Test
    public void menuKeyShowsTheMenuAndEachItemDoesItsJob() throws Exception {
        App.settings("more_params", "{more_show=en}");
        BaseActivity main = App.launch();
        App.pressMenuKey(main);
        Menu menu = shadowOf(main).getOptionsMenu();
        // Five items exist even though help and rate are hidden; hidden items still act when they
        // are performed directly, as below.
        assertEquals(5, menu.size());
        assertFalse(menu.findItem(R.id.helpMenuItem).isVisible());
        assertFalse(menu.findItem(R.id.rateAppMenuItem).isVisible());
        assertTrue(menu.findItem(R.id.shareAppMenuItem).isVisible());

        menu.performIdentifierAction(R.id.rateAppMenuItem, 0);
        // The rate item opens the store page for the game's package.
        assertEquals("market://details?id=com.gamebb.oeverdream", App.nextStarted().getDataString());
        menu.performIdentifierAction(R.id.shareAppMenuItem, 0);
        // Share wraps an ACTION_SEND intent in a chooser; its text and subject are read from the
        // wrapped intent.
        Intent chooser = App.nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("I am playing #Oeverdream# https://play.google.com/store/apps/details?id=com.gamebb.oeverdream",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share - Oeverdream", send.getStringExtra(Intent.EXTRA_SUBJECT));
        menu.performIdentifierAction(R.id.moreGameMenuItem, 0);
        assertEquals(MoreGames.class.getName(), App.nextStarted().getComponent().getClassName());
        menu.performIdentifierAction(R.id.helpMenuItem, 0);
        // Help opens the feedback service, which the stub records as one log line.
        assertEquals(1, App.logs("UMFeedbackService"));
        assertFalse(main.isFinishing());
        // Only the exit item finishes the activity.
        menu.performIdentifierAction(R.id.menu_exit, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void noMenuWhenMoreShowNamesAnotherLocale() throws Exception {
        App.settings("more_params", "{more_show=cn}");
        BaseActivity main = App.launch();
        // Under US locale with more_show=cn there is no menu, and the key press neither adds nor
        // removes a window, so the banner is left as it was.
        int windows = App.windows().size();
        App.pressMenuKey(main);
        assertEquals(0, shadowOf(main).getOptionsMenu().size());
        assertEquals(windows, App.windows().size());
    }

    @Test
    public void moreShowMatchesTheLocaleIgnoringCaseAsASubstring() throws Exception {
        // Each case is {more_show, shown under US, shown under CHINA}: en matches US only, " cn,En
        // " matches both despite spaces and case, CN matches China only, and empty matches
        // neither.
        String[][] cases = { { "en", "true", "false" }, { " cn,En ", "true", "true" }, { "CN", "false", "true" }, { "", "false", "false" } };
        for (String[] c : cases) {
            App.settings("more_params", "{more_show=" + c[0] + "}");
            assertEquals(c[0], Boolean.parseBoolean(c[1]), App.launch().isShowMoreButton());
            Locale.setDefault(Locale.CHINA);
            try {
                assertEquals(c[0], Boolean.parseBoolean(c[2]), App.launch().isShowMoreButton());
            } finally {
                Locale.setDefault(Locale.US);
            }
        }
        // A missing more_params group also hides the button.
        App.settings("more_params", null);
        assertFalse(App.launch().isShowMoreButton());
    }

    @Test
    public void moreGamesLoadsTheCatalogueAndHandlesItsLinks() throws Exception {
        App.settings("more_params", "{more_url=http://games.test/more}");
        App.launch().openMoreGames();
        MoreGames page = App.startNext(MoreGames.class);
        // Here dd carries the Wi-Fi MAC address reported by the shadowed WifiManager.
        String mac = ((WifiManager) page.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        assertEquals("http://games.test/more?id=com.gamebb.oeverdream&ch=default&l=en_US&dd=" + mac,
                shadowOf(page.webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // Market links are handed to the system as a started intent and reported as handled.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "market://details?id=other.game"));
        assertEquals("market://details?id=other.game", App.nextStarted().getDataString());
        List<Thread> loadedOn = new Vector<>();
        // A WebView that records the thread of each loadUrl call, to check that the load runs on
        // the main thread.
        page.webView = new WebView(page) {
            @Override
            public void loadUrl(String url) {
                loadedOn.add(Thread.currentThread());
                super.loadUrl(url);
            }
        };
        client.shouldOverrideUrlLoading(page.webView, "http://games.test/next");
        ShadowLooper.idleMainLooper();
        assertEquals("http://games.test/next", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("loaded on the main thread", Arrays.asList(Thread.currentThread()), loadedOn);
        // Other links load in the page instead of starting an activity, and the page stays open.
        assertFalse(page.isFinishing());
    }

    @Test
    public void moreGamesUrlChoice() throws Exception {
        // A device id is set, and with it dd carries that id instead of the MAC address.
        shadowOf((TelephonyManager) App.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("35000");
        Locale.setDefault(Locale.CHINA);
        try {
            // Under CHINA, cn_more_url replaces more_url and l becomes zh_CN; the stray brace
            // before it does not stop it from being read.
            App.settings("more_params", "{more_url=http://games.test/en} }{cn_more_url=http://games.test/cn}");
            App.launch().openMoreGames();
            MoreGames page = App.startNext(MoreGames.class);
            assertEquals("http://games.test/cn?id=com.gamebb.oeverdream&ch=default&l=zh_CN&dd=35000",
                    shadowOf(page.webView).getLastLoadedUrl());
        } finally {
            Locale.setDefault(Locale.US);
        }

        // A market more_url, with its spaces trimmed, makes the page close at once and open the
        // store link instead.
        App.settings("more_params", "{more_url= market://details?id=other.game }");
        App.launch().openMoreGames();
        assertTrue(App.startNext(MoreGames.class).isFinishing());
        assertEquals("market://details?id=other.game", App.nextStarted().getDataString());

        // This value makes the page close without starting anything.
        App.settings("more_params", "{more_url=appwall:91}");
        App.launch().openMoreGames();
        assertTrue(App.startNext(MoreGames.class).isFinishing());
        assertEquals(null, App.nextStarted());
    }

    @Test
    public void widgetButtonOpensTheGame() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(App.app());
        // Clicking the widget's tab_icon view starts the launcher activity MobileMain.
        int id = shadowOf(widgets).createWidget(Widget.class, R.layout.icon_widget);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.tab_icon).performClick();
        assertEquals(MobileMain.class.getName(), App.nextStarted().getComponent().getClassName());
    }
}
