/*
 * Builds the screen from one WebViewerParams taken from the Intent. Its title goes to the title
 * bar and its URL to the WebView. The left button closes the screen.
 */
package com.elnoren.mobile.webapp.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity;
import com.elnoren.mobile.webapp.WebViewerParams;

/** Shows the web page of extra "webViewerParams" under its title. */
public class WebAppViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        // params is used below with no null check, so callers must always put this extra.
        // setContentView has to run first, or the findViewById calls find nothing.
        WebViewerParams params = getIntent().getParcelableExtra("webViewerParams");
        ((TextView) findViewById(R.id.tvTitle)).setText(params.getTitle());
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((WebView) findViewById(R.id.webView)).loadUrl(params.getUrl());
    }
}
