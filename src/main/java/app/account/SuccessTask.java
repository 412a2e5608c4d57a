/*
 * Holds a callback and a reply and, on run, delivers the reply to the callback's success, so a
 * success can be queued the way FailureTask queues a failure.
 */
package app.account;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class SuccessTask implements Runnable {
    public final SLResponseCallback callback;
    public final JSONObject result;

    public SuccessTask(final SLResponseCallback callback, final JSONObject result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        this.callback.success(this.result);
    }
}
