/*
 * Turns a successful reply whose data is a single pipe-separated string into a JSON object with
 * account and password fields, delivered on the mainHandler thread; other codes go to failure.
 */
package app.account;

import app.sdk.SdkHelper;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class SplitAccountCallback implements SLResponseCallback {
    public final AccountManager client;
    public final SLResponseCallback callback;

    public SplitAccountCallback(final AccountManager client, final SLResponseCallback callback) {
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
                    if (result.getInt("code") == 0) {
                        String data = result.getString("data");
                        // The split argument is a regex, so the pipe is escaped; for example
                        // "abc|123" splits into abc and 123.
                        String[] arr = data.split("\\|");
                        JSONObject results = new JSONObject();
                        // Any part count other than two leaves the object empty, and success is
                        // still called with it.
                        if (null != arr && arr.length == 2) {
                            results.put("account", arr[0]);
                            results.put("password", arr[1]);

                        }
                        callback.success(results);
                    } else {
                        callback.failure(result);
                    }
                } catch (Exception e) {
                    SdkHelper.callbackError(e.toString(), callback);
                }
            }
        });
    }

    /**
     * Forwarded as is, without a post.
     */
    @Override
    public void failure(JSONObject result) {
        callback.failure(result);
    }
}
