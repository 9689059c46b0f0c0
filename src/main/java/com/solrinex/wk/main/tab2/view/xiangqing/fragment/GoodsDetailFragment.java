/*
 * Shows a product's HTML detail page. It loads Constants.GOODSdetails followed by the "goods_id"
 * argument into a WebView with JavaScript on, and links stay inside the WebView.
 */
package com.solrinex.wk.main.tab2.view.xiangqing.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrinex.wk.R;
import com.solrinex.wk.base.BaseFragment;
import com.solrinex.wk.utils.Constants;

/**
 * 商品详情：商品的H5页面
 */
public class GoodsDetailFragment extends BaseFragment {
    private WebView mWebView;//详情网页
    private String goods_id = "";//商品id

    @Override
    protected int setLayoutResouceId() {
        return R.layout.fragment_goods_detail;
    }

    @Override
    protected void initView(View mRootView) {
        mWebView = (WebView) findViewById(R.id.mWebView);
    }

    @Override
    protected void initData() {
        // With no arguments goods_id stays "", and the bare Constants.GOODSdetails URL is loaded.
        if (getArguments() != null) {
            goods_id = getArguments().getString("goods_id");
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(Constants.GOODSdetails + goods_id);
    }

    @Override
    protected void initClick() {

    }

    @Override
    public void onDestroyView() {
        mWebView.destroy();
        super.onDestroyView();
    }
}
