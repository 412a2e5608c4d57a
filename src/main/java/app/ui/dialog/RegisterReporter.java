/*
 * Handles a successful registration response. It reads the user id and username from the nested
 * data object and records the username locally so later same-day checks can find it. It then
 * reports the registration to each attribution SDK whose flag is enabled in SdkState. Any
 * exception, such as a missing data object or key, is caught and only logged, and every report
 * after the failing step is skipped.
 */
package app.ui.dialog;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import org.json.JSONObject;

import sdk.state.SdkState;

public class RegisterReporter {

	public static void reportRegister(JSONObject data, String type) {
		try {
			JSONObject jdata = data.optJSONObject("data");
			String user_id = jdata.getString("userid");
			
			String username = jdata.getString("username");
			SdkUtil.saveRegisterInfo(username);
			
			// 头条
			if (SdkState.getInstance().toutiaoEnabled) {
				AppLog.setUserUniqueID(user_id);
				GameReportHelper.onEventRegister(type, true);
				SdkUtil.logDebug("头条注册上报成功");
			}
			
			// 广点通 访问
			if (SdkState.getInstance().gdtEnabled) {
				GDTAction.setUserUniqueId(user_id);
				ActionUtils.onRegister(type, true);
				SdkUtil.logDebug("广点通注册上报成功");
			}
			
			// 百度
			if (SdkState.getInstance().baiduEnabled) {
				
				BaiduAction.logAction("REGISTER");
			}
			
			// 快手
			if (SdkState.getInstance().kuaishouEnabled) {
			 	TurboAgent.onRegister();
			}
		} catch (Exception e) {
			SdkUtil.logDebug("onRegisterEvent error:" + e.toString());
		}
	}
	
}
