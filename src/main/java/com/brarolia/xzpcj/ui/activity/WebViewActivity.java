/*
 * Picks a title from the "type" extra, then loads base_url + "agreement?type=" + type in a
 * WebView. Both the hardware back key and the title's back arrow step back through the page's
 * history before leaving the screen.
 */
package com.brarolia.xzpcj.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarolia.xzpcj.R;
import com.brarolia.xzpcj.common.base.BaseActivity2;
import com.brarolia.xzpcj.ui.widget.PublicTitle;
import com.brarolia.xzpcj.util.ClickUtils;

/**
 * Shows one of the server's agreement pages: extra "type" 1 用户协议, 2 隐私政策, 8 个人信息保护指引.
 */
public class WebViewActivity extends BaseActivity2 {

    PublicTitle titleBar;
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        webView = findViewById(R.id.webview);
    }

    @Override
    public void initData() {
        // A missing extra counts as 1. Any type besides 2 and 8 gets the agreement title but keeps
        // its own number in the URL: type 5 loads agreement?type=5.
        int type = getIntent().getIntExtra("type", 1);
        if (type == 2) {
            titleBar.setTitleTv(getString(R.string.webview_privacy));
        } else if (type == 8) {
            titleBar.setTitleTv(getString(R.string.webview_user_info));
        } else {
            titleBar.setTitleTv(getString(R.string.webview_agreement));
        }
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getString(R.string.base_url) + "agreement?type=" + type);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    @Override
    public void onViewClick(View v, Object data) {
        if (v.getId() == R.id.public_title_left) {
            // The back arrow goes through onBackPressed, so it also walks the web history first.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // While the WebView holds history, back returns one page instead of closing the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
