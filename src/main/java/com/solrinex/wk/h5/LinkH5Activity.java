/*
 * Shows a web page under a title bar, both taken from the launching Intent's "title" and "url"
 * extras. The extras are read when the content view is set, and the views are looked up in
 * initView. initData uses both and needs initView to have run first. Back steps through the page
 * history before leaving, and the WebView is destroyed with the activity.
 */
package com.solrinex.wk.h5;

import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseActivity;

/**
 * H5页面：标题栏显示 "title"，网页加载 "url"
 */
public class LinkH5Activity extends BaseActivity {
    private TextView tv_title;//标题
    private WebView mWebView;//网页
    private String title = "";
    private String url = "";

    @Override
    protected void setOnCreateContentView() {
        setContentView(R.layout.activity_link_h5);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        mWebView = (WebView) findViewById(R.id.mWebView);
    }

    @Override
    protected void initData() {
        tv_title.setText(title);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        //页面内的链接仍在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        // A missing "url" extra leaves the page blank instead of loading anything.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onBackPressed() {
        //网页能后退时先后退
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView is released while the activity still
        // exists.
        mWebView.destroy();
        super.onDestroy();
    }
}
