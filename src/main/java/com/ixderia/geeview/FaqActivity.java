/*
 * Shows the page named by the "url" intent extra in a full-screen WebView, with JavaScript and
 * built-in zoom enabled and a black status bar where supported. The nested WebClient decides where
 * links go. On API 24 and later, links with a host open in another app through ACTION_VIEW, and
 * host-less ones load in place. Older versions load every link in the same WebView.
 */
package com.ixderia.geeview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FaqActivity extends Activity {
    private final DataManager dataManager = DataManager.getInstance();
    private Context context;
    WebView web;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from API 21, so older devices skip it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.BLACK);
        }
        // Must run before setContentView, because requesting a window feature after content is set
        // throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.faqview);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        web = (WebView)findViewById(R.id.FaqWebView);

        // WebViewClient 지정
        web.setWebViewClient(new WebClient());

        // WebSetting을 조정하기 위한 객체
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);     // javascript 사용하도록 설정
        webSettings.setBuiltInZoomControls(true);

        // url 페이지 loading
        web.loadUrl(url);
    }

    /**
     * On API 24 and later the WebView calls the WebResourceRequest overload, so handleUri alone
     * decides there. Older versions reach the String overload, which loads the link itself and
     * returns true to skip the default handling.
     */
    class WebClient extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl());
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return true;
        }

        // Opens URIs with a host in an external viewer; others stay in the WebView
        private boolean handleUri(final Uri uri) {

            String host = uri.getHost();
            String scheme = uri.getScheme();

            // Opaque URIs have no host, so they return false here and the WebView loads them
            // itself.
            if(host == null) return false;
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no installed app can handle the URI, startActivity throws
            // ActivityNotFoundException out of this callback.
            startActivity(intent);

            return true;
        }
    }
}
