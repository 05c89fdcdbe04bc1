/*
 * Splash activity that reads spalash_params from the remote config and takes its click URL, button
 * rectangles, display duration and version flag from that map. It finishes itself when expire_date
 * is past. It then starts an AdDownloadTask on a new thread, passing itself, and shows a
 * HomeAdView. onResume starts the view's timer only if the view already has a bitmap and otherwise
 * closes the activity; onPause recycles the bitmap when finishing.
 */
package com.solnerio.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeAdActivity extends Activity {

	String imagePath = android.os.Environment.getExternalStorageDirectory()
			.getPath()
			+ "/"
			+ "game7";

	String imageFileName = "ad.jpg";

	SharedPreferences prefs;

	String imageUrl;

	boolean hasNewVersion = false;

	String clickUrl = "";

	/**
	 * Four values each. A default is replaced only when config gives at least four comma-separated
	 * integers.
	 */
	int[] exitButtonRect = { 274, 5, 312, 43 };

	int[] okButtonRect = { 6, 424, 132, 472 };

	/**
	 * Set from duration in seconds, so "8" gives 8000 ms. Any parse failure resets it to 5000.
	 */
	int durationMillis = 5000;

	private HomeAdView adView;
	
	private int defaultVersion = 10;
	
	/**
	 * expire_date is compared as a string against today in this format, so it must use the same
	 * six-digit yyMMdd form for the order to hold.
	 */
	private DateFormat dateFormat=new SimpleDateFormat("yyMMdd");
	
	String packageName;

	int latestVersion = defaultVersion;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(this);
		packageName=getPackageName();
		
		// Gives "<package>.ad.jpg", a file name unique to this package inside the folder.
		imageFileName = packageName + "." + imageFileName;

		String tmp = MobclickAgent.getConfigParams(this,
				"spalash_params");
		Map map = parseParams(tmp);
		imageUrl = (String) map.get("image_url");
		
		prefs=PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// The stored version is set to defaultVersion (10) on first run and is written nowhere
		// else here. latestVersion records a newer config value.
		int version=prefs.getInt("version", -1);
		if(version<0){
			Editor edit=prefs.edit();
			version=defaultVersion;
			edit.putInt("version", defaultVersion);
			edit.commit();
		}

		// Always true, since parseParams never returns null.
		if (map != null) {
			clickUrl = (String) map.get("url");
			String exitOffsets = (String) map.get("exit_button_position");
			String okOffsets = (String) map.get("ok_button_position");
			String expireDate = (String) map.get("expire_date");
			String _duration =(String) map.get("duration");
			String _version = (String) map.get("version");
			
			try {
				durationMillis=Integer.parseInt(_duration)*1000;
			} catch (Exception e) {
				durationMillis=5000;
			}

			// A stored 10 and a config "12" give hasNewVersion true and latestVersion 12. With a
			// missing or bad value, the fallback fires only when the stored version is below 10.
			try {
				int configVersion=Integer.parseInt(_version);
				if (version < configVersion) {
					hasNewVersion = true;
					latestVersion=configVersion;
				}
			} catch (Exception e) {
				if (version < defaultVersion) {
					hasNewVersion = true;
					latestVersion=defaultVersion;
				}
			}
			// A missing key throws on split and keeps the default, and so do fewer than four
			// parts. Parts after the fourth are ignored.
			try {
				String[] array = exitOffsets.split(",");
				int[] rect = new int[4];
				if (array != null && array.length >= 4) {
					for (int i = 0; i < 4; i++) {
						rect[i] = Integer.parseInt(array[i]);
					}
					exitButtonRect = rect;
				}
			} catch (Exception e) {

			}
			try {
				String[] array = okOffsets.split(",");
				int[] rect = new int[4];
				if (array != null && array.length >= 4) {
					for (int i = 0; i < 4; i++) {
						rect[i] = Integer.parseInt(array[i]);
					}
					okButtonRect = rect;
				}
			} catch (Exception e) {

			}

			String currentDate=dateFormat.format(new Date());
			// finish() does not return early, so the download thread and the view below still
			// start.
			if(expireDate != null && !"".equals(expireDate) && currentDate.compareTo(expireDate) > 0){
				finish();
			}
		}

		Thread thread = new Thread(new AdDownloadTask(this));
		thread.start();
		adView = new HomeAdView(this, this);
		setContentView(adView);
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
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

	@Override
	protected void onPause() {
		// The bitmap is recycled only when the activity is leaving, because onResume needs it
		// again after an ordinary pause.
		if (isFinishing())
			adView.recycleBitmap();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no bitmap the splash ends at once instead of showing an empty view.
		if (adView.bitmap != null)
			adView.scheduleTimer();
		else
			finish();
	}

}
