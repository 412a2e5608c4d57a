/*
 * Shows a payment page in a WebView and, after the user comes back from paying, asks the server
 * for the order's status. onCreate loads the URL and keeps the order number taken from the
 * launching intent. Other code sets returnedFromPay through setReturnedFromPay, and the next
 * onResume then closes the screen and calls checkPayResult. checkPayResult sends the order query
 * only when at least one of four reporting flags in SdkState is on. It retries failures on the
 * main thread, and all attempts share retryCount.
 */
package com.syvador.game.slsdk.Activity;

import app.account.AccountManager;
import app.account.HttpRequest;
import app.account.PayStatusCallback;
import app.sdk.ui.PayWebViewClient;
import app.sdk.ui.SdkBaseActivity;
import app.ui.dialog.JsBridge;
import app.ui.dialog.SdkUtil;
import sdk.state.SdkState;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

public class SLPayActivity extends SdkBaseActivity{

    public WebView webView;
    public String payUrl;
    public String orderSn;

    /**
     * Starts false, so the first onResume, which comes right after onCreate, leaves the page open;
     * only a true value set later makes onResume close the screen and start the query.
     */
    public boolean returnedFromPay = false;
    /**
     * Counts the retries checkPayResult has already scheduled; onResume sets it back to 0 before
     * the first query, so each return from paying starts with a fresh budget of five retries.
     */
    public int retryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        webView = findViewById(R.id.pay_order_webView);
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
        // Pages loaded here reach the bridge under the name jsObject; the other screens register
        // it under different names, so a page must use the name that matches its screen.
        webView.addJavascriptInterface(new JsBridge(this), "jsObject");
        webView.setWebViewClient(new PayWebViewClient(this));

        Intent intent = getIntent();
        // Either extra may be absent; payUrl is then passed to loadUrl as it is, and a missing
        // order_sn goes to the server through nullToEmpty.
        payUrl = intent.getStringExtra("payUrl");
        orderSn = intent.getStringExtra("order_sn");

        webView.loadUrl(payUrl);
    }

    /**
     * Static setter that stores the flag on the given activity and returns the same value, so a
     * caller can set it inside an expression.
     */
    public static boolean setReturnedFromPay(SLPayActivity activity, boolean returnedFromPay) {
        activity.returnedFromPay = returnedFromPay;
        return returnedFromPay;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // 打开页面初始化时，默认为false
        if (returnedFromPay) {
            //返回到本界面
            webView.destroy();
            // finish only schedules the close, so the query below still runs from this instance;
            // its retries keep firing through the main-thread Handler after the screen is gone.
            finish();
            //执行查询结果函数
            retryCount =0;
            checkPayResult();
        }
    }

    public final void checkPayResult(){
        if(SdkState.instance.toutiaoEnabled
                || SdkState.instance.gdtEnabled
                || SdkState.instance.baiduEnabled
                || SdkState.instance.kuaishouEnabled){
            SdkUtil.logDebug("正在检查支付结果");
            AccountManager accountManager = AccountManager.instance;
            SLResponseCallback callback = new SLResponseCallback() {
                @Override
                public void failure(JSONObject result) {
                    // Caps the loop at the first request plus five retries spaced 3 seconds apart,
                    // so at most six requests; a failure seen while retryCount is already 5 only
                    // logs and stops.
                    if(retryCount == 5){
                        SdkUtil.logDebug( "支付回调失败 已重试"+retryCount+"次...");
                    }else{
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SdkUtil.logDebug("支付回调失败 间隔3秒，正在重试第"+(retryCount+1)+"次...");
                                retryCount++;
                                checkPayResult();
                            }
                        },3000);
                    }
                }
                @Override
                public void success(JSONObject result) {
                    SdkUtil.logDebug("支付回调 - 完成....");
                }
            };
            HttpRequest httpRequest = HttpRequest.instance;
            PayStatusCallback payStatusCallback = new PayStatusCallback(accountManager, orderSn, callback);
            HashMap<String, Object> params = new HashMap<>();
            params.put("channelid", SdkState.instance.channelId);
            params.put("order_sn", SdkUtil.nullToEmpty(orderSn));
            params.put("access_token", SdkUtil.nullToEmpty(SdkState.instance.getAccessToken()));
            // The query is asynchronous; PayStatusCallback receives the order number and the
            // callback above, which supplies the success log or the retry path.
            httpRequest.postRequest(params, "https://appsdk.gamesdk.example/apiv3/app/order/status", payStatusCallback);
        }else{
            SdkUtil.logDebug("没有开启第三方平台上报开关，无法查询订单信息...");
        }
    }

}
