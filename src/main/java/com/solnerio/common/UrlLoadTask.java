/*
 * Loads the given URL into the WebView of the MoreGames activity that owns the client; it is
 * posted to the UI thread.
 */
package com.solnerio.common;

final class UrlLoadTask implements Runnable {

    final MoreGamesWebViewClient client;
    final String url;

    UrlLoadTask(MoreGamesWebViewClient client, String url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void run() {
        client.games.webView.loadUrl(url);
    }
}
