/*
 * Gathers static helpers shared by the SDK's screens and callbacks, most of them reading the
 * global SdkState or the SLGameSDK.context activity. They cover the anti-addiction play-time gate
 * and a registration log in the USER_REG_INFO preference, written on register and read to tell
 * whether a name registered today. They also include screen launchers, a debug logger, a real-name
 * input dialog and a 500 ms double-click guard. The helpers that parse stored JSON catch every
 * exception and fall back to a default.
 */
package app.ui.dialog;

import app.sdk.SdkHelper;
import app.util.callback.DialogCallback;
import sdk.state.SdkState;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.Activity.SLGJCenterActivity;
import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.Activity.SLPeronsalActivity;
import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkUtil {
	// 是否在可玩时段内
	public static boolean isInPlayTime() {
		// Returns true when anti-addiction is off, or when the user may enter and the hour lies in
		// the user's start-end range, or when that range is malformed. When the user may not
		// enter, or the hour is outside the range, it shows the auth dialog and returns false.
		boolean preventMystery = SdkState.getInstance().preventMystery;
		boolean isAllowEnterGame = SdkState.getInstance().user.getIsAllowEnterGame();
		boolean allowPlay = false;
		// 如果不需要进行防沉迷
		if (!preventMystery) {
			allowPlay = true;
		} else {
			// 如果可以进入游戏
			if (isAllowEnterGame) {
				// 用户数据中的时间
				long userTimeLong = Long.valueOf(SdkState.getInstance().user
						.getTime());
				// 当前本地的unixTime
				long currentTimeLong = 0;
				try {
					currentTimeLong = System.currentTimeMillis() / 1000;
				} catch (Exception e) {
					e.printStackTrace();
					logDebug("异常:TimeUtil unixTime, " + e.getMessage());
					currentTimeLong = 19970701;
				}
				long timeIncrement = 0;
				// The server time is kept unless it differs from the device clock by at most 300
				// seconds. For example, server 1000 and device 1200 differ by 200, so the device
				// time is used.
				if (userTimeLong < currentTimeLong)
					timeIncrement = currentTimeLong - userTimeLong;
				else
					timeIncrement = userTimeLong - currentTimeLong;
				// 相差不大(5分钟内)时使用本地时间
				if (timeIncrement <= 5 * 60) {
					userTimeLong = currentTimeLong;
				}

				String timeQuantum = nullToEmpty(SdkState.getInstance().user
						.getTimeQuantum());
				// The quantum is expected as two hour numbers split by one dash, such as "8-21",
				// which allows hours 8 through 21 inclusive. An empty or null quantum splits into
				// one part and lets play through. A non-numeric part throws NumberFormatException
				// out of this method.
				String[] timeArray = timeQuantum.split("-");
				if (timeArray != null && timeArray.length == 2) {
					String timeStart = timeArray[0];
					String timeEnd = timeArray[1];
					// The time is in seconds, so it is scaled to milliseconds, and the hour is
					// read in the device's default time zone.
					Date date = new Date(userTimeLong * 1000);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					int hourNow = cal.get(Calendar.HOUR_OF_DAY);
					if (hourNow >= Integer.valueOf(timeStart)
							&& hourNow <= Integer.valueOf(timeEnd)) {
						logDebug("有效时间段内进入游戏...");
						allowPlay = true;
					} else {
						logDebug("不在有效时间段内，禁止进入游戏...");
						SdkHelper.showAuthDialog();
					}
				} else {
					// 时间段格式错误
					allowPlay = true;
				}
			} else {
				SdkHelper.showAuthDialog();
			}
		}
		return allowPlay;
	}

	public static void saveRegisterInfo(String username) {
		// Appends the username with the current local time, formatted as year-month-day
		// hour:minute:second, to a JSON array stored under USER_REG_INFO. A name already present
		// keeps its first timestamp.
		try {
			Activity activity = SLGameSDK.context;
			SharedPreferences sp = activity.getSharedPreferences(
					"USER_REG_INFO", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String user_array = sp.getString("USER_REG_INFO", "[]");
			JSONArray arr = new JSONArray(user_array);
			boolean alreadySaved = false;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = (JSONObject) arr.get(i);
				String tmpUserName = obj.optString("username");
				if (nullToEmpty(username).equals(tmpUserName)) {
					alreadySaved = true;
					break;
				}
			}
			if (alreadySaved) {
				return;
			}
			JSONObject obj = new JSONObject();
			obj.put("username", username);
			Time t = new Time();
			t.setToNow();
			obj.put("timelong", t.format("%Y-%m-%d %H:%M:%S"));
			arr.put(obj);
			editor.putString("USER_REG_INFO", arr.toString());
			editor.commit();
		} catch (Exception e) {
			logDebug("saveUserRegInfo error:" + e.toString());
		}
	}

	// 打开个人中心
	public static void openPersonalCenter(int defaultTab) {
		if (!SdkState.getInstance().isAncientSwordGame) {
			logDebug("进入个人中心。。。");
			Intent intent = new Intent(SLGameSDK.context, SLPeronsalActivity.class);
			intent.putExtra("type", defaultTab);
			SLGameSDK.context.startActivity(intent);
		} else {
			logDebug("进入古剑个人中心。。。");
			Intent intent = new Intent(SLGameSDK.context, SLGJCenterActivity.class);
			SLGameSDK.context.startActivity(intent);
		}
	}

	public static void logDebug(String info) {
		// Nothing is logged unless SdkState.debugEnabled is true. Messages go out at error level
		// under the MG_SDK_LOG tag.
		if (SdkState.getInstance().debugEnabled) {
			Log.e("MG_SDK_LOG", info);
		}
	}

	// 当前用户实名认证
	public static void showRealNameDialog(final DialogCallback callback) {
		// Builds a dialog from the real-name layout that back presses cannot close, and shows it
		// at once. The only handler attached is on the done button, which is given both inputs,
		// the dialog and the callback.
		final MgDialog mgDialog = new MgDialog(SLGameSDK.context,
				R.style.MGDialog);
		final LayoutInflater inflater = (LayoutInflater) SLGameSDK.context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.activity_real_name, null,
				false);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mgDialog.addContentView(layout, lp);
		mgDialog.setCancelable(false);
		mgDialog.setContentView(layout);
		mgDialog.show();

		EditText nameInput = layout.findViewById(R.id.real_name_realname);
		EditText idCardInput = layout.findViewById(R.id.real_name_code);
		Button done = layout.findViewById(R.id.real_name_done);

		done.setOnClickListener(new RealNameClickListener(nameInput, idCardInput,
				mgDialog, callback));
	}

	/**
	 * 打开账号界面
	 */
	public static void openAccountActivity() {
		Intent intent = new Intent(SLGameSDK.context, SLAccountActivity.class);
		SLGameSDK.context.startActivity(intent);
	}

	public static String nullToEmpty(String data) {
		return data != null ? data : "";
	}

	// 重新打开登录界面
	public static void openLoginActivity() {
		Intent intent = new Intent(SLGameSDK.context, SLLoginActivity.class);
		SLGameSDK.context.startActivity(intent);
	}

	public static long lastClickTime;

	// 快速点击
	public static boolean isRapidClick() {
		// Returns true for a call within 500 ms of the last accepted one, and rejected calls do
		// not move lastClickTime. For example, taps at 0, 300 and 600 ms give false, true, false.
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastClickTime < 500) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	public static boolean isRegisteredToday(String username) {
		// Returns true only if a stored entry has exactly this username and a timestamp that
		// SdkHelper.isToday accepts. An empty or unreadable store gives false.
		boolean fReg = false;
		try {
			Activity activity = SLGameSDK.context;
			SharedPreferences sp = activity.getSharedPreferences("USER_REG_INFO", Activity.MODE_PRIVATE);
			String user_array = sp.getString("USER_REG_INFO", "[]");
			JSONArray arr = new JSONArray(user_array);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = (JSONObject) arr.get(i);
				String tmpUserName = obj.optString("username");
				String regTimelong = obj.optString("timelong");
				logDebug(String.format("当天注册检查:%s  %s", tmpUserName, SdkHelper.isToday(regTimelong)));
				if (nullToEmpty(username).equals(tmpUserName) && SdkHelper.isToday(regTimelong)) {
					fReg = true;
					break;
				}
			}
		} catch (Exception e) {
			logDebug("userRegIsToday error:" + e.toString());
		}
		return fReg;
	}
}
