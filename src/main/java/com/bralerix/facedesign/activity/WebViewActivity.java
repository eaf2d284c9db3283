/*
 * Shows one web page in a WebView. The title bar text comes from the title extra and the page
 * address from the url extra, which is loaded when initData runs.
 */
package com.bralerix.facedesign.activity;

import android.webkit.WebView;

import com.bralerix.facedesign.R;
import com.bralerix.facedesign.base.BaseActivity;

/**
 * 网页：服务政策、隐私协议
 */
public class WebViewActivity extends BaseActivity {

    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        initTitleBar(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.web_view);
    }

    @Override
    public void initData() {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
