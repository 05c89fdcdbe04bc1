/*
 * Creates and shows third-party ads through static helpers. getAdViews offers a banner only once
 * enough time has passed since installTime, using intervalSeconds when it parses and
 * intervalMillis otherwise. installTime and intervalSeconds are public static state that callers
 * must set beforehand. The banner is added as a window of its own through the WindowManager, and
 * the remaining helpers hand off to ad client classes using the application context.
 */
package com.solnerio.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.adsdk.push.AdClient;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pad.android.xappad.AdController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdManager {
    
    public static boolean isChina = false;
    /**
     * Stays at -1 until a caller sets it; any value of zero or below keeps getAdViews returning an
     * empty list.
     */
    public static long	installTime	= -1;
    /**
     * Default gap of two hours: 1000 * 60 * 60 * 2 = 7,200,000 ms.
     */
    public static long	intervalMillis	= 1000 * 60 * 60 * 2;
    public static String intervalSeconds	= "";
    
    public static List getAdViews(Activity activity,float alpha) {
        List views = new ArrayList();
        long currentTime = System.currentTimeMillis();
        long adInterval = intervalMillis;
        long requestInterval = currentTime - installTime;
        
        // A parsed value replaces the default, e.g. "3600" gives 3,600,000 ms; an empty or
        // non-numeric string throws and leaves intervalMillis in place.
        try {
            adInterval = 1000 * Long.parseLong(intervalSeconds);
        } catch (NumberFormatException e) {
            
        }
        
        // Example: with installTime three hours ago and the default interval, requestInterval is
        // 10,800,000 ms, which exceeds 7,200,000, so one banner is added.
        if (installTime > 0 && (requestInterval > adInterval)) {
            updateChinaFlag();
            if (isChina) {
                views.add(createBannerAd(activity,alpha));
            }else{
            	views.add(createBannerAd(activity,alpha));
            }
        }
        return views;
    }
    
    private static void updateChinaFlag() {
        String country = Locale.getDefault().getCountry();
        isChina = country.toUpperCase().equals("CN");
    }
    
    public static void refreshRegion(Context context) {
        updateChinaFlag();
        if (isChina) {
        } else {
        }
    }
    
    private final static View createBannerAd(Activity activity,float alpha) {
        LayoutParams wl = new LayoutParams();
        // TYPE_PHONE puts the banner in its own window above application windows; the flags stop
        // it from taking focus and let touches outside it reach the windows below.
        wl.type = LayoutParams.TYPE_PHONE;
        wl.format = PixelFormat.RGBA_8888;
        wl.width = LayoutParams.WRAP_CONTENT;
        wl.height = LayoutParams.WRAP_CONTENT;
        wl.flags = LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wl.alpha = alpha;
        
        WindowManager wm = (WindowManager) activity.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        AdView adView = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // With gravity fixed at left-bottom, only the second check below matches, so callBack is
        // set whenever the activity is a BaseActivity.
        wl.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // A banner anchored at the bottom sets the activity's callBack flag.
        if ((Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM) == wl.gravity) {
        	if(activity instanceof BaseActivity)
        	((BaseActivity)activity).callBack = true;
		}
        
        if ((Gravity.LEFT | Gravity.BOTTOM) == wl.gravity) {
        	if(activity instanceof BaseActivity)
        	((BaseActivity)activity).callBack = true;
		}
        
        if ((Gravity.RIGHT | Gravity.BOTTOM) == wl.gravity) {
        	if(activity instanceof BaseActivity)
        	((BaseActivity)activity).callBack = true;
		}
        wm.addView(adView, wl);
        adView.loadAd(new AdRequest());
        return adView;
    }
    public final static void preload(Context c) {
    }
    public final static void showAd(Context c) {
        new AdClient(c.getApplicationContext()).showAd(false);
    }
    
    public final static void showInterstitial(Context c) {
        new AdClient(c.getApplicationContext()).showInterstitial();
    }
    
    public final static void loadNotification(Context c) {
    	new AdController(c.getApplicationContext(), "YOUR_AD_SECTION_ID").loadNotification();
    }
    
}
