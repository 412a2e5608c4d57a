/*
 * WebView client for the personal center that logs each link and returns true, so the WebView does
 * not navigate to any clicked URL. Page finish only defers to the base class.
 */
package app.sdk.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvador.game.slsdk.Activity.SLPeronsalActivity;

import app.ui.dialog.SdkUtil;

public class PersonalWebViewClient extends WebViewClient {
    public PersonalWebViewClient(SLPeronsalActivity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SdkUtil.logDebug("个人中心 url -----:" + url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
