// Stand-in for AgentWeb (not served by any registry): the WebViewClient AgentWeb installs. It
// passes calls on to the app's client, shows AgentWeb's error view when the main page fails and
// hides it after a page loads, and keeps non-web links out of the web view when asked to.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DefaultWebClient extends WebViewClient {
    /** How links to other apps open; this stand-in accepts the setting only. */
    public enum OpenOtherPageWays { ASK }

    private final AgentWeb agentWeb;
    /**
     * Null unless the app set a client, and each callback then throws; the library works without
     * one.
     */
    private final WebViewClient client;
    private final boolean interceptUnknownUrl;
    private boolean failed;

    DefaultWebClient(AgentWeb agentWeb, WebViewClient client, boolean interceptUnknownUrl) {
        this.agentWeb = agentWeb;
        this.client = client;
        this.interceptUnknownUrl = interceptUnknownUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (interceptUnknownUrl && !url.matches("(?i)(https?|file|about|data|javascript):.*")) {
            return true;
        }
        return client.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        failed = false;
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        agentWeb.showError(failed);
        client.onPageFinished(view, url);
    }

    /** Called for main-frame errors only (also on API 23+, through the newer overload). */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        failed = true;
        agentWeb.showError(true);
        client.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        client.onReceivedSslError(view, handler, error);
    }
}
