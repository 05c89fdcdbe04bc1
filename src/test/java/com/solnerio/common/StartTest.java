/*
 * Checks that the launcher resolves to MobileMain and that the install time is written on the
 * first launch only.
 */
package com.solnerio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gamebb.oeverdream.MobileMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsMobileMainAndRecordsInstallTimeOnce() throws Exception {
        App.settings("base_params", "{ad_delay=60} }{banner_ad_alpha=0.5}");
        long before = System.currentTimeMillis();
        BaseActivity main = App.launch();
        System.out.println("started " + main.getComponentName().getClassName());
        assertTrue(main instanceof MobileMain);
        long installed = App.prefs().getLong("installtimestamp", -1);
        assertTrue(installed >= before);
        // ad_delay is still read as 60 despite the stray brace, and it is kept as a string.
        assertEquals("60", AdManager.intervalSeconds);

        // Sleeping 5 ms makes a rewritten timestamp differ, so equality proves that the first one
        // was kept.
        Thread.sleep(5);
        App.launch();
        assertEquals(installed, App.prefs().getLong("installtimestamp", -1));
        assertEquals(installed, AdManager.installTime);
    }
}
