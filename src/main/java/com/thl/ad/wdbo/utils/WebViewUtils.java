/*
 * Builds an AgentWeb page host inside a given LinearLayout. A plain WebView is created and
 * configured first: JavaScript, DOM storage, app cache, file access and autoplay are on, and zoom
 * is off. The view is then passed to the AgentWeb builder together with custom web and chrome
 * clients, an error page, and the rules for opening other pages.
 */
package com.thl.ad.wdbo.utils;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.thl.ad.wdbo.R;

public class WebViewUtils {

    public static AgentWeb getAgentWeb(Activity activity, LinearLayout linearLayout){
        WebViewClient mWebViewClient = new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }
        };
        WebChromeClient mWebChromeClient =new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        };
        WebView webView = new WebView(activity);
        WebSettings settings = webView.getSettings();

        // Lets pages start audio or video without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // A secure page loads no plain-HTTP content. The mode is only set on API 21 and above;
        // older versions keep their default.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Together with the wide viewport, pages lay out at their viewport meta width and open
        // zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        //允许使用js
        settings.setJavaScriptEnabled(true);
        //开启DOM存储
        settings.setDomStorageEnabled(true);
        // Zoom controls are off and text zoom is fixed at 100 percent, so the system font size
        // does not rescale page text.
        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setTextZoom(100);
        //运用缓存
        settings.setAppCacheEnabled(true);
        // getDir creates the "appcache" directory if it is missing.
        settings.setAppCachePath(activity.getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setAllowFileAccess(true);

        settings.setSavePassword(true);
        settings.setLoadsImagesAutomatically(true);

        // The WebView configured above is handed over through setWebView, so its settings carry
        // over. It fills linearLayout and shows R.layout.agentweb_error_page when the main frame
        // fails to load.
        return AgentWeb.with(activity)
                .setAgentWebParent(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.DEFAULT_CHECK)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebView(webView)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready();
    }
}
