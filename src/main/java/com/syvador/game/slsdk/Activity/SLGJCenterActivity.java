/*
 * Hosts the gift page in a WebView. onCreate sets script, storage, zoom and cache options, clears
 * the cache, exposes a JsBridge as "JSObjectHanders", attaches GjCenterWebViewClient and then
 * loads the page. onDestroy releases the WebView.
 */
package com.syvador.game.slsdk.Activity;

import app.sdk.ui.SdkBaseActivity;
import app.sdk.ui.GjCenterWebViewClient;
import app.ui.dialog.JsBridge;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.syvador.game.slsdk.R;

/** GJ礼包页面 */
public class SLGJCenterActivity extends SdkBaseActivity {


    public WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gj_center);
        RelativeLayout webLayout = findViewById(R.id.gj_layout);
        webView = findViewById(R.id.gj_web);
        // Color 0 is fully transparent, so the layout behind shows through wherever the page has
        // no background.
        webView.setBackgroundColor(0);
        WebSettings webSettings = webView.getSettings();
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        //设置默认编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //允许访问Content Provider
        webSettings.setAllowContentAccess(true);
        //关闭AppCache
        webSettings.setAppCacheEnabled(false);
        //设置是否支持变焦
        webSettings.setBuiltInZoomControls(false);
        //使用宽视口加载页面
        webSettings.setUseWideViewPort(true);
        //设置WebView是否使用预览模式加载界面
        webSettings.setLoadWithOverviewMode(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //允许js直接打开窗口，如window.open()
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //允许文件访问
        webSettings.setAllowFileAccess(true);

        //设置本地存储
        webSettings.setDomStorageEnabled(true);
        // Passing true also deletes disk cache files; together with LOAD_NO_CACHE, the page is
        // fetched fresh.
        webView.clearCache(true);
        webView.addJavascriptInterface(new JsBridge(SLGJCenterActivity.this), "JSObjectHanders");
        //设置WebViewClient
        webView.setWebViewClient(new GjCenterWebViewClient(SLGJCenterActivity.this));
        webView.loadUrl("https://sdk.example/activity/gamegift.html");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView must not be used after destroy(), so this runs only at teardown.
        webView.destroy();
    }
}
