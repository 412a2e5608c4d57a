/*
 * Drives the personal-center WebView: it blocks in-page navigation and pushes two scripts into
 * activity.webView each time a page finishes loading. The first passes device information to the
 * page's getExtData. The second passes channel, app key, user, sub-account, server, role and token
 * values from SdkState to getFromAndroid.
 */
package app.sdk.ui;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.sdk.SdkHelper;
import sdk.state.SdkState;

import com.syvador.game.slsdk.Activity.SLGJCenterActivity;

import org.json.JSONObject;

import static app.ui.dialog.SdkUtil.logDebug;
import static app.ui.dialog.SdkUtil.nullToEmpty;

/**
 * 个人中心WebView客户端：拦截跳转，页面加载完成后注入数据
 */
public class GjCenterWebViewClient extends WebViewClient {
    public final SLGJCenterActivity activity;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        logDebug("个人中心 url -----:" + url);
        return true;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // 注入设备信息
        String script = String.format("javascript:getExtData(`{\"extra_data\":[%s]}`);", SdkHelper.buildSortedJson(SdkHelper.getDeviceInfo()));
        activity.webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });

        // 注入用户与角色信息
        try {
            // Parsing the user data makes it embed as nested objects rather than quoted strings.
            // Any exception skips the whole second script, while the device-info script has
            // already been sent.
            JSONObject userData = new JSONObject(nullToEmpty(SdkState.instance.userData));
            JSONObject userSmallData = new JSONObject(nullToEmpty(SdkState.instance.userSmallData));
            JSONObject data = new JSONObject();
            data.put("channelid", nullToEmpty(SdkState.instance.channelId));
            data.put("appkey_init", nullToEmpty(SdkState.instance.appKey));
            data.put("user_data", userData);
            data.put("user_small_data", userSmallData);
            data.put("serverid", nullToEmpty(SdkState.instance.serverId));
            data.put("role_level", nullToEmpty(SdkState.instance.roleLevel));
            data.put("role_name", nullToEmpty(SdkState.instance.roleName));
            data.put("access_token", nullToEmpty(SdkState.instance.getAccessToken()));

            script = String.format("javascript:getFromAndroid(%s);", data);

            activity.webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                }
            });
        } catch (Exception e) {
            logDebug("javascript:getFromAndroid 数据封装异常:" + e.toString());
        }
    }

    public GjCenterWebViewClient(SLGJCenterActivity activity) {
        super();
        this.activity = activity;
    }
}
