/*
 * Turns the internal init result into a fixed response for the game's init callback held in
 * SdkState. The response is code "0" on success or "-1" on failure, plus a message, and the
 * incoming data is ignored. SuccessTask or FailureTask is posted to the main looper, so it runs on
 * the main thread rather than the calling thread.
 */
package sdk.callback;

import app.account.FailureTask;
import app.account.SuccessTask;
import app.ui.dialog.SdkUtil;
import sdk.state.SdkState;

import android.os.Handler;
import android.os.Looper;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class InitResultCallback implements SLResponseCallback {
	

	@Override
	public void success(JSONObject data) {
		SLResponseCallback initCallback = SdkState.getInstance().initCallback;
		try {
			JSONObject jdata = new JSONObject();
			jdata.put("code", "0");
			jdata.put("message", SdkUtil.nullToEmpty("初始化成功"));
			new Handler(Looper.getMainLooper()).post(new SuccessTask(initCallback, jdata));
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public void failure(JSONObject data) {
		SLResponseCallback initCallback = SdkState.getInstance().initCallback;
		try {
			JSONObject jdata = new JSONObject();
			jdata.put("code", "-1");
			jdata.put("message", SdkUtil.nullToEmpty("初始化失败"));
			new Handler(Looper.getMainLooper()).post(new FailureTask(initCallback, jdata));
		} catch (Exception e) {

		}
	}

}
