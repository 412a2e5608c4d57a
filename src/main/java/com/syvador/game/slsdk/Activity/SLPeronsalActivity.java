/*
 * Opens the SDK's user-center web page in a WebView that has a native back button. onCreate
 * inflates the layout, enables JavaScript and turns off caching, then attaches a JsBridge named
 * androidObject, a PersonalWebViewClient and a PersonalBackListener, and loads a fixed address.
 */
package com.syvador.game.slsdk.Activity;

import app.sdk.ui.PersonalBackListener;
import app.sdk.ui.PersonalWebViewClient;
import app.sdk.ui.SdkBaseActivity;
import app.ui.dialog.JsBridge;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syvador.game.slsdk.R;

public class SLPeronsalActivity extends SdkBaseActivity {
    public WebView webView;
    public Button backButton;
    /**
     * Read from the launching intent's type extra and set to 1 when that extra is absent; it sits
     * in a public field, which the client and listener objects that receive this activity can
     * read.
     */
    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uer_center);

        webView = findViewById(R.id.user_center_web);
        RelativeLayout headerView = findViewById(R.id.personal_header_view);
        backButton = findViewById(R.id.personal_back);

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
        // Clears the WebView cache before the load, disk files included because of the true
        // argument, so no earlier copy of the page is reused.
        webView.clearCache(true);
        webView.addJavascriptInterface(new JsBridge(this), "androidObject");
        webView.setWebViewClient(new PersonalWebViewClient(this));
        // The back button's behaviour lives in PersonalBackListener, which is given this activity.
        backButton.setOnClickListener(new PersonalBackListener(this));
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        webView.loadUrl("https://appsdk.gamesdk.example/center/android");
    }

}
