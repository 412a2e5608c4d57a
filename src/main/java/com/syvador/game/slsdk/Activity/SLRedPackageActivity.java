/*
 * Shows a web page in a WebView and sizes it from the screen orientation at creation time. In
 * landscape the layout runs horizontally and the WebView takes half the screen width plus 200
 * pixels; in portrait the layout runs vertically and the WebView fills the width. The WebView then
 * gets the same JavaScript and no-cache settings as the other SDK screens, a JsBridge named
 * JSObjectHanders and a RedPackageWebViewClient, and loads a fixed page.
 */
package com.syvador.game.slsdk.Activity;

import app.sdk.ui.RedPackageWebViewClient;
import app.sdk.ui.SdkBaseActivity;
import app.ui.dialog.JsBridge;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.syvador.game.slsdk.R;

public class SLRedPackageActivity extends SdkBaseActivity {

    public WebView webView;
    public LinearLayout layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package);

        layout = findViewById(R.id.redpackage_layout);
        webView = findViewById(R.id.redpackage_web);

        // Orientation is read only once, here, so the sizing stays as set until the activity is
        // created again.
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            // Landscape width in pixels: on a 2400-pixel-wide screen this is 2400/2 + 200 = 1400,
            // and integer division drops the odd pixel, so 2341 gives 1170 + 200 = 1370.
            int width = w_screen/2+200;
            //横向
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // The cast works only if the WebView's layout params are LinearLayout.LayoutParams,
            // which they are when its parent in the layout is a LinearLayout; with another parent
            // type this line throws ClassCastException.
            LinearLayout.LayoutParams webParams =(LinearLayout.LayoutParams)webView.getLayoutParams();
            webParams.width = width;
            webView.setLayoutParams(webParams);
        } else {
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams webParams =(LinearLayout.LayoutParams)webView.getLayoutParams();
            webParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            webView.setLayoutParams(webParams);
        }

        WebSettings webSettings = webView.getSettings();
        // 打开js支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        webSettings.setAllowContentAccess(true);
        //不缓存本页，每次都请求服务器
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        //调整到适合webview大小
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setAllowFileAccess(true);    // 设置可以访问文件
        webSettings.setDomStorageEnabled(true);
        // Clears the cache, disk files included, before loading, so the page is fetched anew.
        webView.clearCache(true);
        webView.addJavascriptInterface(new JsBridge(this), "JSObjectHanders");
        webView.setWebViewClient(new RedPackageWebViewClient(this));
        webView.loadUrl("https://appsdk.gamesdk.example/reduser/index.html");
    }

}
