/*
 * Feeds data into the red-package page after each page finish. First it calls the page's
 * getExtData with sorted device info. Then it builds a JSON object from SdkState fields and passes
 * it to getFromAndroid. Clicked links are logged and returned true, so the WebView does not follow
 * them.
 */
package app.sdk.ui;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvador.game.slsdk.Activity.SLRedPackageActivity;

import app.sdk.SdkHelper;
import sdk.state.SdkState;
import app.ui.dialog.SdkUtil;

import org.json.JSONObject;

/**
 * 页面读取完成之后向页面注入数据
 */
public class RedPackageWebViewClient extends WebViewClient {
    public final SLRedPackageActivity activity;

    public RedPackageWebViewClient(SLRedPackageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SdkUtil.logDebug("个人中心 url -----:" + url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The device info is wrapped as {"extra_data":[...]} inside a JavaScript template literal,
        // so the page receives it as a string, not as an object.
        String script = String.format("javascript:getExtData(`{\"extra_data\":[%s]}`);", SdkHelper.buildSortedJson(SdkHelper.getDeviceInfo()));
        activity.webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
        // If the stored userData or userSmallData cannot be parsed as JSON, the catch logs it and
        // getFromAndroid is not called.
        try {
            JSONObject userInfo = new JSONObject(SdkUtil.nullToEmpty(SdkState.instance.userData));
            JSONObject userSmallData = new JSONObject(SdkUtil.nullToEmpty(SdkState.instance.userSmallData));
            JSONObject params = new JSONObject();
            params.put("channelid", SdkUtil.nullToEmpty(SdkState.instance.channelId));
            params.put("appkey_init", SdkUtil.nullToEmpty(SdkState.instance.appKey));
            params.put("user_data", userInfo);
            params.put("user_small_data", userSmallData);
            params.put("serverid", SdkUtil.nullToEmpty(SdkState.instance.serverId));
            params.put("role_level", SdkUtil.nullToEmpty(SdkState.instance.roleLevel));
            params.put("role_name", SdkUtil.nullToEmpty(SdkState.instance.roleName));
            params.put("access_token", SdkUtil.nullToEmpty(SdkState.instance.getAccessToken()));
            params.toString();
            // params is concatenated unquoted, so its JSON text reaches the page as an object
            // literal argument.
            String javaScript = "javascript:getFromAndroid(" + params + ");";
            activity.webView.evaluateJavascript(javaScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        } catch (Exception ec) {
            SdkUtil.logDebug("javascript:getFromAndroid 数据封装异常:" + ec.toString());
        }
    }
}
