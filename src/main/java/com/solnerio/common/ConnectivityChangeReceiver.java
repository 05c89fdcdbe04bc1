/*
 * Broadcast receiver that acts only while a network is connected: it refreshes the remote config
 * and parses base_params and push_ad_params with parseParams. Once the first-launch timestamp is
 * older than ad_delay and push ads are not switched off, it drives AdManager ad and notification
 * calls. Notification loads are rate-limited by two preference entries, the time of the last load
 * and a load count, and isPeriodExpired resets the count after periodDays calendar days. Each
 * broadcast overwrites the interval, period and count limits from config or resets them to
 * defaults, and any exception is swallowed.
 */
package com.solnerio.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	
	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Minimum gap between notification loads, 7,200,000 ms (two hours) by default. The config
	 * value is taken as milliseconds.
	 */
	static int pushIntervalMillis = 1000 * 60 * 60 * 2;
	
	private int periodDays = 1;
	
	/**
	 * Compares calendar days, not raw times: both instants are cut to midnight of their yyyyMMdd
	 * day, so 23:59 one day and 00:01 the next differ by one day. Rounding the day count absorbs
	 * an hour gained or lost to daylight saving, and any exception gives false.
	 */
	private boolean isPeriodExpired(long timestamp) {
		boolean isExpired = false;
		try {
			String lastDateStr = dateFormat.format(new Date(timestamp));
			String currentDate = dateFormat.format(new Date());

			long time1 = dateFormat.parse(lastDateStr).getTime();
			long time2 = dateFormat.parse(currentDate).getTime();

			long diff = time2 - time1;
			if (Math.round(diff / (1000d * 60 * 60 * 24)) >= periodDays) {
				isExpired = true;
			}
		} catch (Exception e) {
		}
		return isExpired;
	}
	
	// Parses online config strings of the form "{key=value}{key=value}..."
	public Map parseParams(String s) {
		Map map = new HashMap();
		if (s == null || "".equals(s.trim())) {
			return map;
		}
		s = s.trim();
		for (;;) {
			int a = s.indexOf('{');
			if (a < 0)
				return map;
			int b = s.indexOf('}', a);
			if (b <= 0)
				return map;
			String tmp = s.substring(a + 1, b);
			if (tmp != null && tmp.indexOf("=") > 0) {
				int x = tmp.indexOf("=");
				String paramName = tmp.substring(0, x).trim();
				String paramValue = tmp.substring(x + 1).trim();
				map.put(paramName, paramValue);
			}
			s = s.substring(b + 1);
		}
	}

	/**
	 * True if any network reports CONNECTED. A null array counts as not connected.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networks = cm.getAllNetworkInfo();
		if (networks != null) {
			for (NetworkInfo ni : networks) {
				if (ni.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maximum notification loads per period, 3 by default. Being static, it is shared by every
	 * receiver instance.
	 */
	static int pushCount = 3;
	private boolean debug = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			boolean isNetworkConnected = isNetworkConnected(context);
			if (isNetworkConnected) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(context
								.getApplicationContext());
				MobclickAgent.updateOnlineConfig(context);
				long currentTimeMillis = System.currentTimeMillis();

				// On a first write, installTime stays -1 locally, so the ad branch below is skipped
				// on this broadcast.
				long installTime = prefs.getLong("installtimestamp", -1);
				if (installTime < 0) {
					Editor edit = prefs.edit();
					edit.putLong("installtimestamp", System.currentTimeMillis());
					edit.commit();
				}

				Map base_params = parseParams(MobclickAgent.getConfigParams(context, "base_params"));
				Map push_ad_params = parseParams(MobclickAgent.getConfigParams(context, "push_ad_params"));

				String adDelay = (String) base_params.get("ad_delay");
				long value = AdManager.intervalMillis;
				// The four values are parsed in order inside one try, so a failure on any of them
				// resets all three push limits to their defaults. value keeps the parsed delay
				// whenever ad_delay itself parsed: ad_delay "3600" with a missing interval key
				// gives value 3,600,000 ms and default limits.
				try {
					value = Long.parseLong(adDelay) * 1000;
					pushIntervalMillis = Integer.parseInt((String) push_ad_params
							.get("leadbolt_push_interval_time"));
					periodDays = Integer.parseInt((String) push_ad_params
							.get("leadbolt_push_period_days"));
					pushCount = Integer.parseInt((String) push_ad_params
							.get("leadbolt_push_count"));
				} catch (NumberFormatException e) {
					pushIntervalMillis = 1000 * 60 * 60 * 2;
					periodDays = 1;
					pushCount = 3;
				}
				if (debug) {
					System.out.println("INTERVAL:" + pushIntervalMillis
							+ ",push_period_days:" + periodDays + ",COUNT:"
							+ pushCount);
				}

				if (installTime > 0 && currentTimeMillis - installTime > value) {
					// 已经超过试用期
					String s = (String) base_params.get("push_ad_switch");
					if (s != null)
						s = s.trim();
					if (!("off".equalsIgnoreCase(s)) && !("0".equalsIgnoreCase(s))
							&& !("false".equalsIgnoreCase(s))) {
						SharedPreferences firstTimePrefs = context
								.getApplicationContext().getSharedPreferences(
										"firstTime", Context.MODE_PRIVATE);
						boolean first_time = firstTimePrefs.getBoolean("showDialog",
								true);
						AdManager.refreshRegion(context);
						// showDialog becomes false when BaseActivity sees the forced flag or uses
						// up its tries, and only then are the ad and the interstitial shown here.
						if (!first_time){
							AdManager.showAd(context);
							AdManager.showInterstitial(context);
						}
						
						long loadTime = prefs.getLong(
								"leadbolt_notification_lasttime", -1);
						// A count is reset only when a previous time exists. With no previous time
						// (-1), the interval check below always passes.
						if (loadTime > 0) {
							if (isPeriodExpired(loadTime)) {
								Editor edit = prefs.edit();
								edit.putInt("leadbolt_notification_times", 0);
								edit.commit();
							}
						}
						int times = prefs
								.getInt("leadbolt_notification_times", 0);
						if (debug) {
							System.out.println("leadbolt notification push count:"
									+ times);
						}

						long currentLong = System.currentTimeMillis();
						// With the defaults, three loads at least two hours apart are allowed; the
						// fourth waits until a later calendar day resets the count.
						if (times < pushCount) {
							if (currentLong - loadTime >= pushIntervalMillis) {
								if (debug) {
									System.out.println("leadbolt notification ...");
								}
								AdManager.loadNotification(context);
								Editor edit = prefs.edit();
								edit.putLong("leadbolt_notification_lasttime",
										currentLong);
								edit.putInt("leadbolt_notification_times",
										++times);
								edit.commit();
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
