/*
 * Shows a web page in a toolbar activity, taking the address and title from the KEY_URL and
 * KEY_TITLE extras and reporting page-load progress in the window's progress bar.
 */
package com.kwad.ui;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.kwad.whatsbumpin.R;

public class WebViewActivity extends KwadToolbarActivity {
    
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";
    
    private WebView webView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_webview);
        
        webView = (WebView)findViewById(R.id.webView);
        
        // Without a URL extra, the page stays blank and the title is left unchanged.
        if (getIntent().hasExtra(KEY_URL)) {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // WebView reports 0 to 100, while the window progress runs from 0 to 10000, so
                    // 50 becomes 5000 and 100 fills the bar.
                    setProgress(progress * 100);
                }
            });
            webView.loadUrl(getIntent().getStringExtra(KEY_URL));
            setTitle(getIntent().getStringExtra(KEY_TITLE));
        }
    }
}
