/*
 * Opens a "more games" page whose target URL comes from the online config value "more_params",
 * parsed as {key=value} pairs. cn_more_url replaces more_url when the default locale is China. A
 * market: URL is handed to another activity and an appwall: URL ends the activity. Any other URL
 * gets a query string of package name, channel, locale and device identifier and is loaded in a
 * WebView above a centered progress spinner. Link clicks inside the page are routed through
 * MoreGamesWebViewClient.
 */
package com.solnerio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MoreGames extends Activity {

    WebView webView;
    private String url = "";

    private RelativeLayout layout;
    private ProgressBar progressBar;

    private String packageName;
    private String orientation;

    /**
     * Returns the Wi-Fi MAC address, used here only as the device identifier when the telephony
     * device ID is empty.
     */
    public String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    // Parses "{key=value}{key=value}..." into a map.
    public Map parseParams(String params) {
        // Example: "{a=1} {b = x=y}" gives a to "1" and b to "x=y", because only the first '='
        // splits and both sides are trimmed. A pair with no '=' or nothing before it is skipped,
        // and parsing stops at the first '{' that has no closing '}'.
        Map map = new HashMap();
        if (params == null || "".equals(params.trim())) return map;
        params = params.trim();
        while (true) {
            int start = params.indexOf('{');
            if (start < 0) {
                break;
            }
            int stop = params.indexOf('}', start);
            if (stop <= 0) {
                break;
            }
            String kv = params.substring(start + 1, stop);
            if (kv != null && kv.indexOf("=") > 0) {
                int index = kv.indexOf("=");
                map.put(kv.substring(0, index).trim(), kv.substring(index + 1).trim());
            }
            params = params.substring(stop + 1);
        }
        return map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layout = new RelativeLayout(this);
        orientation = String.valueOf(getRequestedOrientation());
        packageName = getPackageName();
        MobclickAgent.updateOnlineConfig(this);
        String params = MobclickAgent.getConfigParams(this, "more_params");
        Map paramsMap = parseParams(params);

        // Default used when the package lookup throws; otherwise the UMENG_CHANNEL meta-data value
        // replaces it.
        String channel = "91";
        try {
            ApplicationInfo ai =
                    getPackageManager().getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = ai.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example query: id=com.example.game&ch=91&l=en_US&dd=followed by the device ID, where l
        // is Locale.toString of the default locale.
        params = "id=" + packageName;
        params = params + "&ch=" + channel;
        params = params + "&l=" + Locale.getDefault();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null || "".equals(imei.trim())) imei = getMacAddress(this);
        params = params + "&dd=" + imei;

        String _url = (String)paramsMap.get("more_url");
        // Locale.CHINA is zh_CN, so only that exact default locale switches to cn_more_url.
        if (Locale.CHINA.equals(Locale.getDefault())) {
            _url = (String)paramsMap.get("cn_more_url");
        }

        if (_url != null && !"".equals(_url)) {
            try {
                url = _url.trim();
                if (url.startsWith("market:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                    return;
                }

                if (url.startsWith("appwall:")) {

                    if (url.indexOf("91") >= 0) {
                        AdManager.preload(this);
                    }
                    finish();
                    return;
                }
            } catch (Exception e) {

            }
        }

        // Reached for URLs that are neither market: nor appwall:, and also when no URL was
        // configured.
        url = url + "?" + params;

        setContentView(this.layout);
        this.progressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(30, 30);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.progressBar.setLayoutParams(layoutParams);
        layout.addView(this.progressBar);

        webView = new WebView(this);
        RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(webView, vl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.requestFocus();
        webView.loadUrl(url);
        // The client is set after loadUrl; from then on, link navigation inside the page goes
        // through MoreGamesWebViewClient.
        webView.setWebViewClient(new MoreGamesWebViewClient(this));
    }
}
