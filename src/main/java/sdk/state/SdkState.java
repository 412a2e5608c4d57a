/*
 * Holds the SDK's process-wide state in one shared instance: the current user and account entries,
 * the game's callbacks, feature and ad-SDK flags, role and channel identifiers, and CP account
 * data. parseConfig fills the server config flags, and other SDK code sets the remaining public
 * fields. It also reads and writes private SharedPreferences through SLGameSDK.context: the access
 * token and its expiry under LOGIN_USER_DATA, and a saved account list under ACCOUNT_LIST_DATA.
 * SLGameSDK.context must therefore be set first.
 */
package sdk.state;

import app.device.AccountInfo;
import app.sdk.SdkHelper;
import app.ui.dialog.SdkUtil;

import android.app.Activity;
import android.content.SharedPreferences;

import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.model.SLUser;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkState {

	/**
	 * Created eagerly at class load; the field is public and not final, and getInstance returns
	 * whatever it currently holds.
	 */
	public static SdkState instance = new SdkState();

	public static SdkState getInstance() {
		return instance;
	}

	public SLUser user = new SLUser();
	public List<AccountInfo> userEntries = new ArrayList<>();
	
	/**
	 * The game's init callback; InitResultCallback posts its result to it.
	 */
	public SLResponseCallback initCallback;
	
	// 登录回调
	public SLResponseCallback loginCallback;

	// 支付回调
	public SLResponseCallback payCallback;

	// 退出回调
	public SLResponseCallback logoutCallback;

	public boolean debugEnabled = false;

	// 防沉迷标记
	public boolean preventMystery;

	// 悬浮框标记
	public boolean floatEnabled;

	// 第三方微信appid
	public String thirdWechatAppId;

	// 快速注册标记
	public boolean fastRegister;

	// 实名认证标记
	public boolean constRealName;
	
	public boolean realNameEnabled;

	// 角色id
	public String roleId;

	// 服务器id
	public String serverId;
	
	public String roleName;

	public String roleLevel;

	// 渠道名
	public String sdkName = "example_sdk3";

	// 广告相关
	// gdt sdk标记
	public boolean gdtEnabled = false;
	// 头条 sdk标记
	public boolean toutiaoEnabled = false;
	// 百度 sdk标记
	public boolean baiduEnabled = false;
	// 快手 sdk标记
	public boolean kuaishouEnabled = false;

	// cp 账号 token
	public String cpAccessToken;

	// cp 账号用户名
	public String cpUserName;

	// cp 账号 id
	public String cpId;

	// 中间变量flag
	public boolean flagX = false;
	public boolean flagY = false;
	public boolean flagZ = false;

    // 显示协议弹窗
	public boolean showPolicy = true;

    // 开启权限申请
	public boolean openPermission = true;

    public String channelId;
	public String appKey;

    // 支付上报不限当天
	public boolean reportAllDays;

	public boolean accountMode;
	public boolean otherPlatform;
	public boolean hideMasterId;

    //是否是古剑类游戏
    public boolean isAncientSwordGame = false;

	public String userSmallData;
	
	public String userData;
	
	public String getAccessToken() {
		Activity activity = SLGameSDK.context;
		SharedPreferences sp = activity.getSharedPreferences(
				"LOGIN_USER_DATA", Activity.MODE_PRIVATE);
		// Returns an empty string when no token has been saved.
		return sp.getString("ACCESS_TOKEN", "");
	}
	
	public void saveToken(String accessToken, String expiresIn) {
		Activity activity = SLGameSDK.context;
		SharedPreferences sp = activity.getSharedPreferences(
				"LOGIN_USER_DATA", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The expiry is stored as an absolute time: the current unix time plus expiresIn. For
		// example, 1000 + 7200 is saved as "8200". A non-numeric expiresIn throws
		// NumberFormatException out of this method.
		Long unixTime = Long.valueOf(SdkHelper.getUnixTime());
		Long expireTime = unixTime + Long.valueOf(expiresIn);
		String expire_time = "" + expireTime;
		editor.putString("ACCESS_TOKEN", accessToken);
		editor.putString("EXPIRE_TIME", expire_time);
		editor.commit();
	}
	
	/**
	 * The boolean flags and the WeChat app id are read in separate try blocks, so a failure in one
	 * does not skip the other. A missing third_wechat_appid makes getString throw, which leaves
	 * the previous value in place.
	 */
	public void parseConfig(JSONObject jdata) {
		try {
			constRealName = SdkHelper
					.getBooleanOrFalse(jdata, "constRealName");
			fastRegister = SdkHelper.getBooleanOrFalse(jdata,
					"fastRegister");
			floatEnabled = SdkHelper.getBooleanOrFalse(jdata, "float");
			preventMystery = SdkHelper.getBooleanOrFalse(jdata,
					"preventMystery");
			realNameEnabled = SdkHelper.getBooleanOrFalse(
					jdata, "realName");
			SdkHelper
					.getBooleanOrFalse(jdata, "androidPayReal");

		} catch (Exception e) {

			SdkUtil.logDebug("setConfigData 解析错误：" + e.toString());
		}

		try {
			thirdWechatAppId = SdkUtil.nullToEmpty(jdata
					.getString("third_wechat_appid"));
			if (thirdWechatAppId.length() <= 0) {
				SdkUtil.logDebug("third_wechat_appid == null");
			}
		} catch (Exception e) {
		}
	}
	
	public String getAppKey() {
		return appKey;
	}
	
	public void saveAccount(String username, String password) {
		// Adds the pair at the end of the ACCOUNT_LIST_DATA array after removing an earlier entry
		// with the same username, so each name appears once and the latest save is last. An empty
		// or null username is ignored.
		try {
			if (SdkUtil.nullToEmpty(username).length() <= 0) {
				return;
			}
			Activity activity = SLGameSDK.context;
			SharedPreferences sp = activity.getSharedPreferences(
					"ACCOUNT_LIST_DATA", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String account_list = sp.getString("ACCOUNT_LIST_DATA", "[]");
			JSONArray arr = new JSONArray(account_list);
			if (arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					String mobile = obj.getString("ACCOUNT_LIST_USERNAME");
					// 删除已存在的
					if (SdkUtil.nullToEmpty(username).equals(mobile)) {
						arr.remove(i);
						break;
					}
				}
			}
			JSONObject obj = new JSONObject();
			obj.put("ACCOUNT_LIST_USERNAME", SdkUtil.nullToEmpty(username));
			obj.put("ACCOUNT_LIST_PASSWORD", SdkUtil.nullToEmpty(password));
			arr.put(obj);
			editor.putString("ACCOUNT_LIST_DATA", arr.toString());
			editor.commit();
		} catch (Exception e) {
			SdkUtil.logDebug("保存账号密码失败：" + e.toString());
		}
	}

	public String getChannelId() {
		return channelId;
	}
	
	/**
	 * Returns the saved entries newest first, because saveAccount appends. On a read or parse
	 * error it returns the entries gathered before the failure, which may be none.
	 */
	public List<JSONObject> getAccountList() {
		List<JSONObject> userList = new ArrayList<JSONObject>();
		try {
			Activity activity = SLGameSDK.context;
			SharedPreferences sp = activity.getSharedPreferences(
					"ACCOUNT_LIST_DATA", Activity.MODE_PRIVATE);
			String account_list = sp.getString("ACCOUNT_LIST_DATA", "[]");
			JSONArray arr = new JSONArray(account_list);
			if (arr.length() > 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					userList.add(obj);
				}
			}
			Collections.reverse(userList);
		} catch (Exception e) {
			SdkUtil.logDebug("读取本地账号列表失败：" + e.toString());
		}
		return userList;
	}
}
