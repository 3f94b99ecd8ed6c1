/*
 * Shows a single image, whose address comes from DataManager's manual link, in a full-window
 * WebView by wrapping it in a minimal HTML page. Zoom controls and a wide viewport let the user
 * pan and zoom the image, and the scrollbars are hidden.
 */
package com.ixderia.geeview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewActivity extends Activity {
	private final DataManager dataManager = DataManager.getInstance(); 
	
    WebView web;
    private Context context;
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // setStatusBarColor exists from API 21, hence the check for a version above 20.
	    if (android.os.Build.VERSION.SDK_INT > 20){
	        Window window = getWindow();
	        window.setStatusBarColor(Color.BLACK);
	    }
	    
	    // Must run before setContentView, or the window feature request fails.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    setContentView(R.layout.webview);
	    web = (WebView) findViewById(R.id.WebView);
	    
	    WebSettings settings = web.getSettings();
	    settings.setBuiltInZoomControls(true);
	    settings.setUseWideViewPort(true);
	    
	    web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
	
        if ( android.os.Build.VERSION.SDK_INT < 23 ) {
        	web.setVerticalScrollbarOverlay(false);
        	web.setHorizontalScrollbarOverlay(false);   
        }
	    web.setInitialScale(100);  
	    
	    String htmlData = creHtmlBody(dataManager.getManualLink());
	    web.loadDataWithBaseURL(null, htmlData, "text/html","utf-8", null);
	    LOGS.d("", "[" + new Throwable().getStackTrace()[0].getLineNumber() + "] " + dataManager.getManualLink());

    }
    
    /**
     * Puts the given string into an img tag in a page with no margins and centred content.
     */
    public String creHtmlBody(String data){
		
    	StringBuffer sb = new StringBuffer()
    		.append("<HTML>")
    		.append("<HEAD>")
    		.append("</HEAD>")
    		.append("<BODY style='margin:0; padding:0; text-align:center;'>")
    		.append("<img src=\"" + data + "\">")
    		.append("</BODY>")
    		.append("</HTML>");

    	return sb.toString();
	}
    
   /**
    * Loads every clicked link inside the same WebView and returns true, so no other app handles
    * it.
    */
   class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
            
        }
    }

}
