/*
 * Routes every link in the payment web view. URLs with the weixin or alipay prefixes go to an
 * external app through an ACTION_VIEW intent, guarded by the activity's returnedFromPay flag. If
 * no app opens them, an install prompt appears. All other URLs are reloaded in the activity's
 * webView with payUrl as Referer.
 */
package app.sdk.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvador.game.slsdk.Activity.SLPayActivity;

import app.ui.dialog.MgDialog;
import app.ui.dialog.SdkUtil;

import java.util.HashMap;

/**
 * 1、判断链接，拦截是否是支付宝或者微信的支付
 * 2、如果是，调用对应的支付接口打开相应的客户端
 * 3、如果不是，带上 Referer 重新加载
 */
public class PayWebViewClient extends WebViewClient {
    public final SLPayActivity activity;

    public PayWebViewClient(SLPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SdkUtil.logDebug("支付 url -----:" + url);
        if (url.startsWith("weixin://wap/pay?") || url.startsWith("http://weixin/wap/pay")) {
            try {
                // Once returnedFromPay is true, a later pay URL is swallowed without launching
                // anything. The flag is set before startActivity, so it stays true even when the
                // launch throws.
                if(!activity.returnedFromPay) {
                    SLPayActivity.setReturnedFromPay(activity, true);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("未检测到微信客户端，请安装后重试。");
                builder.setPositiveButton("立即安装", (dialog, which) -> {
                    Uri weixinUrl = Uri.parse("https://weixin.qq.com/cgi-bin/readtemplate?t=w_down");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, weixinUrl));
                    activity.finish();
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    activity.finish();
                });
                builder.show();
                return true;
            }
            return true;
        } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                if(!activity.returnedFromPay) {
                    SLPayActivity.setReturnedFromPay(activity, true);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                // This branch uses the SDK's own MgDialog, filled field by field, instead of
                // AlertDialog.
                MgDialog.MgDialogBuilder builder = new MgDialog.MgDialogBuilder(activity);
                builder.messageText.setText("未检测到支付宝客户端，请安装后重试。");
                builder.negativeButton.setVisibility(View.VISIBLE);
                builder.negativeListener = v -> {
                    activity.finish();
                };
                builder.negativeButton.setText("取消");
                builder.positiveButton.setVisibility(View.VISIBLE);
                builder.positiveButton.setText("立即安装");
                builder.positiveListener = v -> {
                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                    activity.finish();
                };
                builder.build().show();
                return true;
            }
            return true;
        } else {
            // For example, a link clicked on the payment page is fetched again in the same
            // webView, carrying payUrl as its referrer.
            HashMap<String, String> headMap = new HashMap<>();
            headMap.put("Referer", activity.payUrl);
            activity.webView.loadUrl(url, headMap);
            return true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
