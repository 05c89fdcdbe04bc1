/*
 * Base activity that, on creation, loads four remote config strings through the analytics agent
 * and parses each one into a key/value map with parse. Those maps decide whether the splash
 * activity starts, how transparent banner views are, whether the icon ad runs and whether the
 * options menu is inflated. A first-launch timestamp is stored in default preferences and passed,
 * along with ad_delay, through static fields on AdManager, which startIconAd reads. Banner views
 * from AdManager are collected in adViews on resume and after a menu-key close. They are removed
 * from the window manager on pause, or when the menu is prepared.
 */
package com.solnerio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.adsdk.push.IconAd;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BaseActivity extends Activity {
	/**
	 * Public and only read in this class. When true, a menu-key close re-adds banner views and
	 * preparing the menu removes them.
	 */
	public boolean callBack = false;
	private boolean debug = false;
	/**
	 * Banner transparency passed to AdManager.getAdViews. It stays 1.0 when banner_ad_alpha is
	 * missing or unparseable, and a negative value stops banners being added at all.
	 */
	private float alpha = 1.0f;
	/**
	 * Each view is removed from the window manager and dropped from this list in onPause, or in
	 * onPrepareOptionsMenu when callBack and the more button are both on.
	 */
	private List adViews = new ArrayList();
	/**
	 * The four config maps are null until onCreate parses them, so isShowMoreButton and the menu
	 * callbacks depend on onCreate having run. parse never returns null, so after that a missing
	 * key only yields a null value.
	 */
	private Map spalashParams;
	private Map moreParams;
	private Map baseParams;
	private Map pushAdparams;
	private String packageName;

	/**
	 * Only the exact Chinese-China default locale looks for "CN", and every other locale looks for
	 * "EN". The test is an upper-cased substring match, so "cn,en" shows the button in both.
	 */
	public boolean isShowMoreButton() {
		String s = (String) moreParams.get("more_show");
		if (Locale.CHINA.equals(Locale.getDefault()))
			return s != null && s.trim().toUpperCase().indexOf("CN") >= 0;
		else
			return s != null && s.trim().toUpperCase().indexOf("EN") >= 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMFeedbackService
				.enableNewReplyNotification(this, NotificationType.NotificationBar);
		UMFeedbackService.setGoBackButtonVisible();
		
		packageName = this.getPackageName();

		MobclickAgent.setDebugMode(false);
		MobclickAgent.setSessionContinueMillis(1000 * 60);
		MobclickAgent.onError(this);
		MobclickAgent.setAutoLocation(false);

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The interval argument is 1000*60*60*24 = 86,400,000 ms.
		UmengUpdateAgent.update(this, 1000 * 60 * 60 * 24);

		MobclickAgent.updateOnlineConfig(this);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		spalashParams = parse(MobclickAgent.getConfigParams(this,
				"spalash_params"));
		moreParams = parse(MobclickAgent.getConfigParams(this, "more_params"));
		baseParams = parse(MobclickAgent.getConfigParams(this, "base_params"));
		pushAdparams = parse(MobclickAgent.getConfigParams(this,
				"push_ad_params"));
		if (debug) {
			System.out.println("spalashParams:" + spalashParams);
			System.out.println("moreParams:" + moreParams);
			System.out.println("baseParams:" + baseParams);
			System.out.println("push_ad_params:" + pushAdparams);

		}

		// The splash activity starts on top of this one, and this activity goes on initialising
		// underneath it.
		String s = (String) spalashParams.get("spalash_show");
		if (Locale.CHINA.equals(Locale.getDefault())) {
			if (s != null && s.trim().toUpperCase().indexOf("CN") >= 0) {
				Intent intent = new Intent(this, HomeAdActivity.class);
				startActivity(intent);
			}
		} else {
			if (s != null && s.trim().toUpperCase().indexOf("EN") >= 0) {
				Intent intent = new Intent(this, HomeAdActivity.class);
				startActivity(intent);
			}
		}

		// Any failure, including a null value, leaves alpha unchanged (1.0 on first create).
		String _alpha = (String) baseParams.get("banner_ad_alpha");
		try {
			alpha = Float.parseFloat(_alpha);
		} catch (Exception e) {
		}

		// Only the first run writes the current time, so the ad delay is measured from first
		// launch, not from each start.
		long installTime = prefs.getLong("installtimestamp", -1);
		if (installTime < 0) {
			Editor edit = prefs.edit();
			installTime = System.currentTimeMillis();
			edit.putLong("installtimestamp", installTime);
			edit.commit();
		}

		// These statics are what startIconAd reads, so they must be set before the icon-ad branch
		// below.
		AdManager.intervalSeconds = (String) baseParams.get("ad_delay");
		AdManager.installTime = installTime;

		// A bad policy count (NumberFormatException) or any other failure here is printed and does
		// not stop creation.
		try {
			String flag = (String) pushAdparams.get("airpush_force");
			SharedPreferences firstTimePrefs = getApplicationContext()
					.getSharedPreferences("firstTime", Context.MODE_PRIVATE);
			// A forced flag clears showDialog for good, and the showDialog read below then takes
			// the startIconAd path on this and every later launch.
			if ("true".equals(flag) || "1".equals(flag) || "on".equals(flag)) {
				if (debug) {
					System.out.println("air showDialog:"
							+ firstTimePrefs.getBoolean("showDialog", true));
				}
				Editor edit = firstTimePrefs.edit();
				edit.putBoolean("showDialog", false);
				edit.commit();
			}
			boolean airpushDialog = firstTimePrefs.getBoolean("showDialog", true);
			if (debug) {
				System.out.println("airpushDialog:" + airpushDialog);
			}
			if (!airpushDialog) {
				startIconAd();
			} else {
				// While showDialog is true, the icon ad is tried up to airpush_policy_count times
				// across launches, and only a launch that actually shows it uses up a try. With
				// "3", counts 0, 1 and 2 may show it; the launch that finds 3 sets showDialog to
				// false, so later launches take the path above. An empty or missing count skips
				// this branch.
				String policyCount = (String) pushAdparams.get("airpush_policy_count");
				int count = prefs.getInt("airpushExecuteCount", 0);
				if (!TextUtils.isEmpty(policyCount)) {
					if (count < Integer.parseInt(policyCount.trim())) {
						boolean b = startIconAd();
						if (b) {
							Editor edit = prefs.edit();
							edit.putInt("airpushExecuteCount", ++count);
							edit.commit();
						}
					} else {
						if (debug) {
							System.out.println("force setter value to false");
						}
						Editor edit = firstTimePrefs.edit();
						edit.putBoolean("showDialog", false);
						edit.commit();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if the ad was shown. ad_delay is in seconds: "3600" gives 3,600,000 ms. An
	 * unparseable value keeps AdManager.intervalMillis. An installTime of 0 or less never shows.
	 */
	private boolean startIconAd() {
		long value = AdManager.intervalMillis;
		try {
			value = Long.parseLong(AdManager.intervalSeconds) * 1000;
		} catch (NumberFormatException e) {

		}
		long now = System.currentTimeMillis();
		if (AdManager.installTime > 0
				&& now - AdManager.installTime > value) {
			if (debug) {
				System.out.println("startIconAd in base...");
			}
			new IconAd(this).show(false);
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Same locale test as isShowMoreButton. When it fails nothing is inflated, but true is
		// still returned.
		String s = (String) moreParams.get("more_show");
		boolean b = false;
		if (Locale.CHINA.equals(Locale.getDefault()))
			b = s != null && s.trim().toUpperCase().indexOf("CN") >= 0;
		else
			b = s != null && s.trim().toUpperCase().indexOf("EN") >= 0;

		if (b) {
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.main, menu);
		}
		return true;
	}

	/**
	 * Each id is checked on its own and the superclass is always called, so the return value comes
	 * from Activity and does not report the item as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
			if (menuItem.getItemId() == R.id.rateAppMenuItem) {
				Intent launch = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ packageName));
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(launch);
			}
			if (menuItem.getItemId() == R.id.shareAppMenuItem) {
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String title = getString(R.string.share_text) + " #"
						+ getString(R.string.app_name) + "# "
						+ "https://play.google.com/store/apps/details?id="
						+ packageName;
				sendIntent.putExtra(Intent.EXTRA_TEXT, title);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.share) + " - "
								+ getString(R.string.app_name));
				startActivity(Intent.createChooser(sendIntent,
						getString(R.string.share_via)));
			}
			if (menuItem.getItemId() == R.id.moreGameMenuItem) {
				startActivity(new Intent(this, MoreGames.class));
			}
			if (menuItem.getItemId() == R.id.helpMenuItem) {
				UMFeedbackService.openUmengFeedbackSDK(this);
			}
			if (menuItem.getItemId() == R.id.menu_exit) {
				menuExitFlash();
			}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Empty here, so the exit item does nothing unless a subclass overrides this.
	 */
	public void menuExitFlash() {
	}

	public void openMoreGames() {
		startActivity(new Intent(this, MoreGames.class));
	}

	// Parses online config strings of the form "{key=value}{key=value}..."
	public Map parse(String s) {
		Map map = new HashMap();
		if (s == null || "".equals(s.trim())) {
			return map;
		}
		s = s.trim();
		// Each pass reads the text between the first '{' and the first '}' after it, then drops
		// everything through that '}'. For example, "{a=1}{ b = x=y }" gives a→"1" and b→"x=y".
		// Pieces with no '=', or with '=' first, are skipped, and a repeated key keeps its last value.
		for (;;) {
			int a = s.indexOf('{');
			if (a < 0)
				return map;
			int b = s.indexOf('}', a);
			// b is searched from a, so b <= 0 only when no '}' follows. An unclosed '{' ends
			// parsing.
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
	 * Holds the last key released and stays -1 until a key-up arrives. onOptionsMenuClosed reads
	 * it to spot a menu-key close.
	 */
	int keyCode=-1;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		this.keyCode = keyCode;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		if (keyCode == KeyEvent.KEYCODE_MENU && callBack && alpha >= 0) {
			List views = AdManager.getAdViews(this, alpha);
			adViews.addAll(views);
		}
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		String s = (String) moreParams.get("more_show");
		boolean b = false;
		if (Locale.CHINA.equals(Locale.getDefault()))
			b = s != null && s.trim().toUpperCase().indexOf("CN") >= 0;
		else
			b = s != null && s.trim().toUpperCase().indexOf("EN") >= 0;
		if (b) {
			menu.findItem(R.id.helpMenuItem).setVisible(false);
			menu.findItem(R.id.rateAppMenuItem).setVisible(false);
		}
		// Banners are taken off the window only when callBack is set and the more button shows. A
		// null view, or one whose removal throws, stays in the list for the next pass.
		if (callBack && b) {
			WindowManager windowManager = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			for (Iterator iterator = adViews.iterator(); iterator.hasNext();) {
				try {
					View view = (View) iterator.next();
					if (view != null) {
						windowManager.removeView(view);
						iterator.remove();
					}
				} catch (Exception e) {

				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Each view leaves the list only after removeView succeeds. A null or failing view stays
		// and is retried on the next pause.
		for (Iterator iterator = adViews.iterator(); iterator.hasNext();) {
			try {
				View view = (View) iterator.next();
				if (view != null) {
					windowManager.removeView(view);
					iterator.remove();
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Banners are on unless banner_ad_switch is off, 0 or false, ignoring case and surrounding
		// spaces. A missing key counts as on.
		String s = (String) baseParams.get("banner_ad_switch");
		if (s != null)
			s = s.trim();
		if (!("off".equalsIgnoreCase(s)) && !("0".equalsIgnoreCase(s))
				&& !("false".equalsIgnoreCase(s))) {
			if (alpha >= 0) {
				// Each resume adds the returned views, and onPause removes them again, so the list
				// does not grow across cycles.
				List views = AdManager.getAdViews(this, alpha);
				adViews.addAll(views);
			}
		}
	}

}
