/*
 * Wraps the SDK server's account endpoints. Each request method builds a form map, sends it
 * through HttpRequest.instance.postRequest, and hands the reply to an inner callback that reposts
 * onto the main thread through mainHandler before it touches shared state. Results land in
 * SdkState.instance (user, userEntries, userData, userSmallData, the cp fields and the saved
 * token), and later calls read them back. For example, getUserInfo sends the stored access token,
 * and selectChildAccount acts on the userEntries that getChildList has just written. A
 * main-account login goes through handleLoginData, which saves the login and then calls
 * getUserInfo; logout clears the same state and removes the float ball.
 */
package app.account;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mobads.action.BaiduAction;
import com.qq.gdt.action.ActionUtils;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.model.SLUser;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.device.AccountInfo;
import sdk.callback.PlaceholderCallback;
import app.sdk.SdkHelper;
import app.ui.dialog.FloatBall;
import app.ui.dialog.RegisterReporter;
import app.ui.dialog.SdkUtil;
import app.util.callback.DialogCallback;
import sdk.state.SdkState;

public class AccountManager {

    /**
     * Shared instance that selectChildAccount uses for its nested calls. The constructor is still
     * public, and handleLoginData works on whichever instance it is given.
     */
    public static final AccountManager instance = new AccountManager();

    /**
     * Handler on the main looper. The success branch of each response wrapper posts through it, so
     * SdkState and the caller's callback are updated on the UI thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public AccountManager() {

    }

    /**
     * 登出账号
     */
    public void logout() {
        // A fresh empty SLUser rather than null, because selectChildAccount and handleLoginData
        // call methods on SdkState.instance.user without checking it.
        SdkState.instance.user = new SLUser();

        SdkState.instance.userEntries = new ArrayList<>();
        SdkState.instance.cpId = "";
        SdkState.instance.cpUserName = "";
        SdkState.instance.cpAccessToken = "";
        // Clears the token with expiry "0"; handleLoginData later saves the real token and expiry
        // through the same call.
        SdkState.instance.saveToken("", "0");

        FloatBall floatBall = SLGameSDK.instance.floatBall;
        if (floatBall != null) {
            try {
                // isShowing is a static flag on FloatBall, so it is shared by every float ball
                // instance. It is cleared only after the removal steps, so an exception before
                // that point leaves it set.
                if (FloatBall.isShowing) {
                    View rootView = floatBall.floatView;
                    if (rootView != null) {
                        floatBall.windowManager.removeViewImmediate(rootView);
                    }
                    FloatBall.ClickListener closeListener = floatBall.clickListener;
                    if (closeListener != null) {
                        PlaceholderCallback closeHandler = (PlaceholderCallback) closeListener;
                        SdkUtil.logDebug("点击关闭悬浮球 监听回调");
                    }
                    FloatBall.isShowing = false;
                }
            } catch (Exception e) {
                // Exceptions from removing the view are only logged; logout still goes on to drop
                // the float ball and notify the logout callback.
                try {
                    SdkUtil.logDebug(e.toString());
                } catch (Exception e2) {
                    SdkUtil.logDebug("悬浮球报错");
                }
            }
        }
        // Cleared even when removal failed, so the next login sets the float ball up again.
        SLGameSDK.instance.floatBall = null;
        if (SdkState.instance.logoutCallback != null) {
            try {
                SdkUtil.logDebug("用户注销回调成功");

                // The logout result carries code as the string "0" with a fixed message. put is
                // declared to throw JSONException, which the catch below logs instead of notifying
                // anyone.
                final JSONObject object = new JSONObject();
                object.put("code", "0");
                object.put("message", "sdk退出成功");
                Handler handler = new Handler(Looper.getMainLooper());
                // Delivered on the main thread after logout has returned. The runnable reads
                // logoutCallback again when it runs, so it uses whichever callback is set at that
                // moment.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        SdkState.instance.logoutCallback.success(object);
                    }
                });
            } catch (Exception e) {
                SdkUtil.logDebug("用户注销回调异常：" + e.toString());
            }
        }
    }

    /**
     * 登录子账号
     * @param account 小号账号
     * @param nickname 小号昵称
     * @param callback 回调
     */
    public void loginChildAccount(String account, String nickname, String access_token, final SLResponseCallback callback) {
        // Wraps the caller's callback. On success it moves to the main thread, stores the child
        // account in SdkState, and notifies first the global loginCallback and then the caller,
        // both with the whole response. On failure the response is forwarded unchanged.
        final SLResponseCallback resultCallback = new SLResponseCallback() {

            @Override
            public void success(final JSONObject object) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (object.getInt("code") == 0) {
                                JSONObject dataObject = object.getJSONObject("data");

                                // userSmallData receives the whole data object as JSON text.
                                SdkState.instance.userSmallData = SdkUtil.nullToEmpty(dataObject.toString());
                                // getString throws on an absent key, and the catch turns that into
                                // callbackError for the caller; nickname is read here only for the
                                // log line.
                                final String userid = SdkUtil.nullToEmpty(dataObject.getString("userid"));
                                final String username = SdkUtil.nullToEmpty(dataObject.getString("username"));
                                final String nickname = SdkUtil.nullToEmpty(dataObject.getString("nickname"));
                                final String access_token = SdkUtil.nullToEmpty(dataObject.getString("access_token"));

                                // These are assigned only after all four keys have been read. A
                                // missing key leaves them unchanged, although userSmallData has already
                                // been replaced.
                                SdkState.instance.cpId = userid;
                                SdkState.instance.cpUserName = username;
                                SdkState.instance.cpAccessToken = access_token;

                                SdkUtil.logDebug("**** 小号登录成功："+ userid +"," + nickname);
                                // The global loginCallback, when set, is told before the caller;
                                // if it throws, the caller gets callbackError instead of success.
                                final SLResponseCallback loginCallback = SdkState.instance.loginCallback;
                                if (loginCallback != null) {
                                    loginCallback.success(object);
                                }
                                callback.success(object);
                            } else {
                                callback.failure(object);
                            }
                        } catch (Exception e) {
                            SdkHelper.callbackError(e.toString(), callback);
                        }
                    }
                });
            }

            @Override
            public void failure(JSONObject object) {
                callback.failure(object);
            }
        };

        // postRequest overwrites channelid with the same SdkState value and also adds extra_data,
        // time and sign to this map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("channelid", SdkState.instance.channelId);
        // The child account id goes under the key userid, whereas getChildList and getUserInfo
        // send the account as username.
        params.put("userid", SdkUtil.nullToEmpty(account));
        params.put("nickname", SdkUtil.nullToEmpty(nickname));
        params.put("access_token", SdkUtil.nullToEmpty(access_token));
        HttpRequest.instance.postRequest(params, "https://appsdk.example/apiv3/login/smallToken", resultCallback);
    }



    /**
     * 获取子账号列表
     * @param account 账号
     * @param access_token token
     * @param callback 回调
     */
    public void getChildList(String account, String access_token, final SLResponseCallback callback) {

        // On success the list is parsed on the main thread, it replaces SdkState.userEntries, and
        // the caller receives only the data object, not the whole response.
        SLResponseCallback listCallback = new SLResponseCallback() {
            @Override
            public void success(final JSONObject object) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (object.getInt("code") == 0) {
                                final JSONObject data = object.getJSONObject("data");
                                // getJSONArray throws when data has no number key, so a missing
                                // list ends in callbackError and leaves userEntries as it was; an
                                // empty array yields an empty list.
                                JSONArray childs = data.getJSONArray("number");
                                List<AccountInfo> entries = new ArrayList<>();
                                if (childs != null && childs.length() > 0) {
                                    for (int i = 0; i < childs.length(); i++) {
                                        // Every element must be an object with userid, channelid,
                                        // nickname, remark and status. A missing key or a
                                        // non-object element throws, and the whole list is
                                        // discarded.
                                        JSONObject object = (JSONObject) childs.get(i);
                                        AccountInfo entry = new AccountInfo();
                                        entry.account = object.getString("userid");
                                        object.getString("channelid");
                                        // The server's nickname becomes fallbackName and its
                                        // remark becomes nickname. selectChildAccount sends
                                        // fallbackName as the nickname when it logs in a sole
                                        // child account.
                                        entry.fallbackName = object.getString("nickname");
                                        entry.nickname = object.getString("remark");
                                        object.getString("status");

                                        entries.add(entry);
                                    }
                                }
                                // Assigned only after the loop, so a parse error partway through
                                // never leaves a partial list in SdkState.
                                SdkState.instance.userEntries = entries;
                                callback.success(data);
                            } else {
                                callback.failure(object);
                            }
                        } catch (Exception e) {
                            SdkHelper.callbackError(e.toString(), callback);
                        }
                    }
                });
            }

            @Override
            public void failure(JSONObject object) {
                callback.failure(object);
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        params.put("channelid", SdkState.instance.channelId);
        params.put("username", SdkUtil.nullToEmpty(account));
        params.put("access_token", SdkUtil.nullToEmpty(access_token));
        HttpRequest.instance.postRequest(params, "https://appsdk.example/apiv3/user/smallList", listCallback);
    }

    /**
     * 获取账号信息
     * @param account 账号
     * @param callback 回调
     */
    public void getUserInfo(String account, final SLResponseCallback callback) {

        // Parses the user profile on the main thread into a new SLUser and gives the caller the
        // data object.
        SLResponseCallback infoCallback = new SLResponseCallback() {
            @Override
            public void success(final JSONObject object) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (object.getInt("code") == 0) {
                                final JSONObject data = object.getJSONObject("data");
                                // userData receives the whole data object as JSON text.
                                SdkState.instance.userData = SdkUtil.nullToEmpty(data.toString());
                                // The new SLUser replaces SdkState.user only after every field has
                                // parsed. A missing key or a non-number flag throws first, so the
                                // old user stays while userData above has already been replaced.
                                SLUser user = new SLUser();
                                user.setUserid(data.getString("userid"));
                                user.setUsername(data.getString("username"));
                                user.setNickname(data.getString("nickname"));
                                user.setSmallNum(data.getInt("smallNum"));
                                user.setPhonenumber(data.getString("phonenumber"));
                                // Flags are ints where only 1 means true; 0, 2 or any other number
                                // gives false.
                                user.setIs_real(data.getInt("is_real") == 1);
                                user.setIs_change_pwd(data.getInt("is_change_pwd") == 1);
                                user.setIs_bind_phone(data.getInt("is_bind_phone") == 1);
                                user.setIsAllowEnterGame(data.getInt("isAllowEnterGame") == 1);
                                user.setTimeQuantum(data.getString("timeQuantum"));
                                user.setTime(data.getString("time"));
                                user.setIdname(data.getString("idname"));
                                user.setIdcard(data.getString("idcard"));

                                SdkState.instance.user = user;
                                callback.success(data);
                            } else {
                                callback.failure(object);
                            }
                        } catch (Exception e) {
                            SdkHelper.callbackError(e.toString(), callback);
                        }
                    }
                });
            }

            @Override
            public void failure(JSONObject object) {
                callback.failure(object);
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        params.put("channelid", SdkState.instance.channelId);
        params.put("username", SdkUtil.nullToEmpty(account));
        // The token comes from SdkState rather than from a parameter, so it has to be saved
        // beforehand, as handleLoginData does before it calls here.
        params.put("access_token", SdkUtil.nullToEmpty(SdkState.instance.getAccessToken()));
        HttpRequest.instance.postRequest(params, "https://appsdk.example/apiv3/user/info", infoCallback);
    }
    /**
     * 查询并选择子账号
     */
    public void selectChildAccount() {
        String username = SdkUtil.nullToEmpty(SdkState.instance.user.getUsername());
        // Captured here and reused for the child login below, so that login sends the same token
        // that fetched the list.
        String access_token = SdkUtil.nullToEmpty(SdkState.instance.getAccessToken());
        AccountManager.instance.getChildList(username, access_token, new SLResponseCallback() {
            @Override
            public void success(JSONObject object) {
                // getChildList replaces userEntries before it calls this success, so infos is the
                // freshly parsed list.
                List<AccountInfo> infos = SdkState.instance.userEntries;
                boolean realNameRequired = SdkState.instance.constRealName;
                boolean isReal = SdkState.instance.user.getIs_real();
                if(infos != null && infos.size() == 1) { // 只有一个子账号，直接登录
                    AccountInfo entry = infos.get(0);
                    // cpId holds the chosen account while the child login request is in flight;
                    // loginChildAccount overwrites it with the server's userid on success.
                    SdkState.instance.cpId = SdkUtil.nullToEmpty(entry.account);
                    AccountManager.instance.loginChildAccount(entry.account, entry.fallbackName, access_token, new ChildLoginCallback(AccountManager.this));
                } else {
                    if(infos != null && infos.size() > 1) { // 多个子账号，弹出选择窗口
                        if (!isReal && realNameRequired){ //用户没做实名，触发实名认证弹窗
                            SdkUtil.showRealNameDialog(new DialogCallback() {
                                @Override
                                public void onConfirmed() {
                                    // After the real-name dialog is confirmed, the selection
                                    // screen opens only inside the allowed play time; otherwise
                                    // nothing further happens here.
                                    if (SdkUtil.isInPlayTime()) {
                                        SdkUtil.openAccountActivity();
                                    }
                                }
                            });
                        }else{ // 已实名或无需实名，弹出选号弹窗
                            if (SdkUtil.isInPlayTime()) {
                                SdkUtil.openAccountActivity();
                            }
                        }
                    } else { // 没有子账号，弹出登录窗口
                        // Also reached when infos is null.
                        SdkUtil.openLoginActivity();
                    }
                }
            }

            @Override
            public void failure(JSONObject object) {
                // A failed list request is only logged; no dialog or activity opens.
                SdkUtil.logDebug("getChildListWithUsername 读取小号列表失败："+ object.toString());
            }
        });
    }

    /**
     * 发送短信验证码
     * @param type 短信类型
     * @param phonenumber 手机号
     * @param ticket 验证票据
     * @param randstr 验证字符串
     * @param callback 回调
     */
    public void sendSmsCode(String type, String phonenumber, String ticket, String randstr, final SLResponseCallback callback) {

        // Success hands the caller the whole response, not just data.
        SLResponseCallback sendCallback = new SLResponseCallback() {
            @Override
            public void success(final JSONObject object) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (object.getInt("code") == 0) {
                                callback.success(object);
                            } else {
                                callback.failure(object);
                            }
                        } catch (Exception e) {
                            SdkHelper.callbackError(e.toString(), callback);
                        }
                    }
                });
            }

            @Override
            public void failure(JSONObject object) {
                callback.failure(object);
            }
        };

        HashMap<String, Object> params = new HashMap<>();
        params.put("channelid", SdkState.instance.channelId);
        params.put("phonenumber", SdkUtil.nullToEmpty(phonenumber));
        params.put("type", SdkUtil.nullToEmpty(type));
        params.put("ticket", SdkUtil.nullToEmpty(ticket));
        params.put("randstr", SdkUtil.nullToEmpty(randstr));
        HttpRequest.instance.postRequest(params, "https://appsdk.example/apiv3/app/user/sendCode", sendCallback);
    }


    /**
     * Stores the main-account login and then loads the user info. The caller's callback receives
     * the user-info data, not this login response. A response without "data" ends in
     * callbackError.
     */
    public static void handleLoginData(AccountManager accountManager, final boolean regFlag, final JSONObject object, SLResponseCallback callback) {
        // Each field below is read in its own try, so an absent key keeps its empty default and
        // parsing continues. Only the lookup of data itself and errors after the reads reach the
        // outer catch.
        try {
            final JSONObject data = object.getJSONObject("data");

            // Starts from the caller's flag, and a regFlag inside data overrides it when present.
            // Example: regFlag false with data.regFlag 1 gives regFlagN 1, so a registration is
            // reported.
            int regFlagN = regFlag ? 1 : 0;

            String username = "";
            try {
                username = SdkUtil.nullToEmpty(data.getString("username"));
            } catch (Exception e) {
            }

            String userId = "";
            try {
                userId = SdkUtil.nullToEmpty(data.getString("userid"));
            } catch (Exception e) {
            }

            String expires = "";
            try {
                // expires stays an empty string when it is absent or not a number, and that empty
                // string is what saveToken receives.
                expires = String.valueOf(data.getLong("expires"));
            } catch (Exception e) {
            }
            String access_token = "";
            try {
                access_token = SdkUtil.nullToEmpty(data.getString("access_token"));
            } catch (Exception e) {
            }

            String nickname = "";
            try {
                nickname = SdkUtil.nullToEmpty(data.getString("nickname"));
            } catch (Exception e) {
            }

            try {
                regFlagN = data.getInt("regFlag");
            } catch (Exception e) {
            }

            SdkUtil.logDebug("大号的登录data：" + data.toString());
            SdkUtil.logDebug("regFlag："+ regFlagN);


            // Only the userid, username and nickname of the current SLUser are set here; the full
            // profile replaces it when getUserInfo succeeds.
            SdkState.instance.user.setUserid(userId);
            SdkState.instance.user.setUsername(username);
            SdkState.instance.user.setNickname(nickname);

            // Saved before getUserInfo runs, because that request sends whatever
            // SdkState.getAccessToken returns.
            SdkState.instance.saveToken(access_token, expires);
            SdkState.instance.saveAccount(username, "");


            // Exactly one branch runs per login: either a registration report tagged "phone", or a
            // login event to each ad platform that is enabled.
            if (regFlagN == 1) {
                RegisterReporter.reportRegister(object, "phone");
            } else {
                if (SdkState.instance.gdtEnabled) {
                    ActionUtils.onLogin("account", true);
                }
                if (SdkState.instance.baiduEnabled) {
                    BaiduAction.logAction("LOGIN");
                }
            }

            // 查询用户信息
            accountManager.getUserInfo(username, callback);
        } catch (Exception e) {
            SdkUtil.logDebug("星辰大号登录数据解析异常："+ e.toString());
            SdkHelper.callbackError(e.toString(), callback);
        }

    }



}
