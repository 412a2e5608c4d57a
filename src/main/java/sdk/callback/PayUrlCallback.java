/*
 * Handles the result of an order request. On success it reads the payment URL and order number and
 * opens the payment activity with both as extras. It then tells the game's pay callback, if one is
 * set, that the URL was obtained. On failure it logs the response and reports an error to that
 * callback.
 */
package sdk.callback;

import app.sdk.SdkHelper;
import app.ui.dialog.SdkUtil;
import sdk.state.SdkState;

import android.content.Intent;

import com.syvador.game.slsdk.Activity.SLPayActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import org.json.JSONObject;

public class PayUrlCallback implements SLResponseCallback {

	@Override
	public void success(JSONObject data) {
		String uhandle = data.optString("uhandle");
		// optString returns an empty string for a missing key, so an absent URL reaches the
		// activity as empty, not null.
		uhandle = SdkUtil.nullToEmpty(uhandle);
		String order_sn = data.optString("order_sn");
		order_sn = SdkUtil.nullToEmpty(order_sn);
		SdkUtil.logDebug("请求支付地址成功，地址为：" + uhandle + "  订单号为：" + order_sn);

		Intent intent = new Intent(SLGameSDK.context, SLPayActivity.class);
		intent.putExtra("payUrl", uhandle);
		intent.putExtra("order_sn", order_sn);
		SLGameSDK.context.startActivity(intent);

		// 给游戏方发取得地址成功的回调
		if (SdkState.getInstance().payCallback != null) {
			try {
				JSONObject jdata = new JSONObject();
				jdata.put("code", "0");
				jdata.put("message", "获取支付地址成功");
				SdkState.getInstance().payCallback.success(jdata);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void failure(JSONObject data) {
		String info = "下单失败：" + data.toString();
		SdkUtil.logDebug(info);
		SLResponseCallback payCallback = SdkState.getInstance().payCallback;
		if (payCallback != null) {
			SdkHelper.callbackError("获取支付地址失败", payCallback);
		}
	}

}
