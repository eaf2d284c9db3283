package com.bralerix.facedesign.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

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
        fitStatusBar(R.id.layout, 0);
        webView = findViewById(R.id.web_view);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
