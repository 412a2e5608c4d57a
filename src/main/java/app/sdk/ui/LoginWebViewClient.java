/*
 * Keeps every link the login page follows inside the activity's own WebView.
 */
package app.sdk.ui;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvador.game.slsdk.Activity.SLLoginActivity;

/**
 * 登录WebView拦截客户端
 */
public class LoginWebViewClient extends WebViewClient {
    public final SLLoginActivity activity;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Loads the URL into activity.webView and returns true, so the WebView does not handle the
        // request a second time.
        activity.webView.loadUrl(request.getUrl().toString());
        return true;
    }

    public LoginWebViewClient(SLLoginActivity activity) {
        super();
        this.activity = activity;
    }
}
