/*
 * Receives the result of an SDK data report and only writes the response JSON to the debug log,
 * for both success and failure.
 */
package sdk.callback;

import app.ui.dialog.SdkUtil;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONObject;

public class DataReportCallback implements SLResponseCallback {

	@Override
	public void success(JSONObject data) {
		SdkUtil.logDebug("sdk 数据上报成功:" + data.toString());
	}

	@Override
	public void failure(JSONObject data) {
		SdkUtil.logDebug("sdk 数据上报失败:" + data.toString());
	}

}
