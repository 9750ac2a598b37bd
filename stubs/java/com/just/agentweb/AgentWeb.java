// Stand-in for AgentWeb (not served by any registry): puts the app's WebView into a parent
// layout with the app's clients, loads URLs, passes lifecycle calls and the back key to the
// WebView, and shows a given error layout in place of the WebView when a page fails.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

public class AgentWeb {
    /** JavaScript-interface check level; this stand-in adds no JavaScript interfaces. */
    public enum SecurityType { DEFAULT_CHECK, STRICT_CHECK }

    private final Activity activity;
    private final ViewGroup parent;
    private final ViewGroup.LayoutParams params;
    private final WebView webView;
    private final int errorLayout;
    private View errorView;

    private AgentWeb(Builder b) {
        activity = b.activity;
        parent = b.parent;
        params = b.params;
        webView = b.webView;
        errorLayout = b.errorLayout;
        parent.addView(webView, params);
        webView.setWebChromeClient(b.chromeClient);
        webView.setWebViewClient(new DefaultWebClient(this, b.webViewClient, b.interceptUnknownUrl));
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public AgentWeb ready() {
        return this;
    }

    /** Shows the error layout instead of the WebView, or the WebView again. */
    void showError(boolean show) {
        if (show && errorView == null) {
            errorView = LayoutInflater.from(activity).inflate(errorLayout, parent, false);
            parent.addView(errorView, params);
        }
        if (errorView != null) {
            errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        webView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public void clearWebCache() {
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }

    /** Back goes back in the WebView's history when it can; returns whether it did. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }

        public void loadUrl(String url, Map<String, String> headers) {
            webView.loadUrl(url, headers);
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            // Pauses only this WebView; the library's onPause also calls pauseTimers(), which
            // pauses the JavaScript timers of every WebView in the process.
            webView.onPause();
        }

        /**
         * Likewise, the library's onResume also calls resumeTimers().
         */
        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private WebView webView;
        private WebViewClient webViewClient;
        private WebChromeClient chromeClient;
        private int errorLayout;
        private boolean interceptUnknownUrl;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /** This stand-in shows no progress indicator. */
        public Builder useDefaultIndicator() {
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        /** clickViewId (a view of the layout that reloads on click) is unused: the app passes -1. */
        public Builder setMainFrameErrorView(int layoutId, int clickViewId) {
            errorLayout = layoutId;
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        /** Links whose scheme is not a web one are not loaded. */
        public Builder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
