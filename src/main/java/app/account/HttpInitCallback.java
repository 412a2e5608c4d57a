/*
 * Checks the init request's reply on the mainHandler thread: code 0 passes the full reply to
 * success, and any other code is logged and passed to failure. Transport failures are logged and
 * forwarded at once.
 */
package app.account;

import app.ui.dialog.SdkUtil;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class HttpInitCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;

    public HttpInitCallback(final AccountManager client, final SLResponseCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void success(final JSONObject result) {
        // 切换到 mainHandler 所在线程处理返回数据
        this.client.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole reply, not its data field, goes to success.
                    if (result.getInt("code") == 0) {
                        callback.success(result);
                    } else {
                        SdkUtil.logDebug("http init初始化成功异常：" + result.toString());
                        callback.failure(result);
                    }
                } catch (Exception e) {
                    // A parse exception is only logged here; the wrapped callback then gets
                    // neither success nor failure.
                    SdkUtil.logDebug("http init初始化解析异常：" + e.toString());
                }
            }
        });
    }

    @Override
    public void failure(JSONObject result) {
        SdkUtil.logDebug("初始化请求错误：" + result.toString());
        callback.failure(result);
    }

}
