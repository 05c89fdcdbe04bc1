package com.solnerio.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class MoreGamesWebViewClient extends WebViewClient {

    final MoreGames games;

    MoreGamesWebViewClient(MoreGames games) {
        this.games = games;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        int type = 0;
        if (url.contains("http://")) {
            type = 1;
        } else if (url.contains("market:")) {
            type = 2;
        }
        if (type == 2) {
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            games.startActivity(intent);
        } else {
            games.runOnUiThread(new UrlLoadTask(this, url));
        }
        // Returning true means the WebView never navigates on its own.
        return true;
    }
}
