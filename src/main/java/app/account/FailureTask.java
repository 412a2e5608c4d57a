/*
 * Holds a callback and a reply and, on run, calls failure on that callback with that reply, the
 * same as FailureRunner.
 */
package app.account;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class FailureTask implements Runnable {
    public final SLResponseCallback callback;
    public final JSONObject result;

    public FailureTask(final SLResponseCallback callback, final JSONObject result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        this.callback.failure(this.result);
    }
}
