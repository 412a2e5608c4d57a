/*
 * Public entry point that a game calls to start the SDK, log in and out, report role events, start
 * payments and show a floating ball. Most calls check their input, copy values into the shared
 * SdkState singleton and hand the work to SdkHelper, AccountManager or HttpRequest. Results come
 * back through SLResponseCallback objects that are either passed in or stored earlier by the
 * setter methods. sdkInit must run first, because it stores the Activity in the static context
 * that showFloatView later uses to build the FloatBall. Network calls post a parameter map to a
 * fixed endpoint and wrap the result handler in a forwarding callback.
 */
package com.syvador.game.slsdk.sdk;

import app.account.AccountManager;
import app.account.DataForwardCallback;
import app.account.HttpRequest;
import app.account.PassThroughCallback;
import app.sdk.SdkHelper;
import app.ui.dialog.AgreePolicyClickListener;
import app.ui.dialog.ExitCancelListener;
import app.ui.dialog.FloatBall;
import app.ui.dialog.MgDialog;
import app.ui.dialog.PrivacyPolicySpan;
import app.ui.dialog.SdkUtil;
import app.ui.dialog.UserAgreementSpan;
import sdk.callback.ConfigCallback;
import sdk.callback.PlaceholderCallback;
import sdk.callback.PayUrlCallback;
import sdk.callback.RoleDataCallback;
import sdk.state.SdkState;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.baidu.mobads.action.BaiduAction;
import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.model.SLOrder;
import com.syvador.game.slsdk.model.SLRoleData;
import com.syvador.game.slsdk.model.SLUser;

import java.util.HashMap;

import org.json.JSONObject;

public class SLGameSDK {

    /**
     * Holds the Activity given to sdkInit. It stays null until sdkInit passes its checks, and
     * FloatBall construction reads it.
     */
    public static Activity context;

    /**
     * Created eagerly. The float-ball methods go through this field rather than this, so every
     * caller shares one ball.
     */
    public static SLGameSDK instance = new SLGameSDK();

    /**
     * Once showFloatView has run, this points at the same object as FloatBall.instance.
     */
    public FloatBall floatBall;

    /**
     * The checks run in order: Activity, then channelId, then appKey. The first failure reports
     * through callbackError and returns before context or initCallback is touched.
     */
    public void sdkInit(Activity activity, final SLResponseCallback callback) {
        if (activity == null) {
            SdkHelper.callbackError("Activity不能为空", callback);
            return;
        }
        if (SdkUtil.nullToEmpty(SdkState.instance.channelId).length() == 0) {
            SdkHelper.callbackError("渠道id不能为空", callback);
            return;
        }
        if (SdkUtil.nullToEmpty(SdkState.instance.appKey).length() == 0) {
            SdkHelper.callbackError("appKey不能为空", callback);
            return;
        }

        context = activity;
        // The callback is stored before any dialog or permission step, so code that finishes
        // initialisation later can find it in SdkState.
        SdkState.instance.initCallback = callback;

        if (SdkState.instance.showPolicy) {
            //申请初始化权限，再初始化 SDK
            ConfigCallback pCallback = new ConfigCallback();

            SharedPreferences sharedPreferences = activity.getSharedPreferences("FIRST_AGREE_USER_POLICY", Context.MODE_PRIVATE);
            // An empty default means the key has never been written. This method only reads the
            // preference and never sets it.
            String first = sharedPreferences.getString("FIRST_AGREE_USER_POLICY", "");
            if ("".equals(first)) {
                MgDialog mgDialog = new MgDialog(activity, R.style.MGDialog);
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = mInflater.inflate(R.layout.mg_auth_view, null, false);
                mgDialog.addContentView(v, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // The dialog cannot be cancelled, so only the two buttons below can close it.
                mgDialog.setCancelable(false);
                mgDialog.setContentView(v);
                mgDialog.show();

                EditText tv = v.findViewById(R.id.dialog_content);
                // A null key listener makes the EditText read-only while its text can still take
                // span clicks.
                tv.setKeyListener(null);

                //取消/确定
                Button cancelButton = v.findViewById(R.id.dialog_cancel);
                Button doneButton = v.findViewById(R.id.dialog_done);

                SpannableStringBuilder spannableString = new SpannableStringBuilder();
                spannableString.append(tv.getText().toString());
                //设置部分文字点击事件
                UserAgreementSpan clickableSpan = new UserAgreementSpan(activity, pCallback);    //用户服务协议
                PrivacyPolicySpan clickableSpanHttp = new PrivacyPolicySpan(activity, pCallback);   //隐私政策
                // These offsets are fixed character positions in the layout's own text. If that
                // text changes, the spans must move with it, and setSpan throws if an end offset
                // is past the text length.
                spannableString.setSpan(clickableSpan, 12, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(clickableSpanHttp, 19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(spannableString);

                // A transparent highlight stops a tapped link from showing a coloured selection.
                tv.setHighlightColor(ContextCompat.getColor(activity, R.color.mg_colorTransparent));
                // ClickableSpan only receives taps when a LinkMovementMethod is installed.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(spannableString);
                cancelButton.setOnClickListener(new ExitCancelListener(mgDialog));
                // Both spans and the agree button share pCallback, so every path out of the dialog
                // reports to one handler.
                doneButton.setOnClickListener(new AgreePolicyClickListener(mgDialog, activity, pCallback));
            } else {
                try {
                    JSONObject result = new JSONObject();
                    // The policy was already accepted, so the dialog is skipped and success is
                    // signalled at once with an empty JSON object.
                    pCallback.success(result);
                } catch (Exception ex) {
                    SdkUtil.logDebug("showPolicyAlert:" + ex.toString());
                }
            }
        } else {
            SdkUtil.logDebug("跳过申请权限.......");
            SharedPreferences sharedPreferences = activity.getSharedPreferences("FIRST_AGREE_USER_POLICY", Context.MODE_PRIVATE);
            String first = sharedPreferences.getString("FIRST_AGREE_USER_POLICY", "");
            // Without the policy dialog, the first run goes through the permission check and later
            // runs start the third-party SDKs directly.
            if ("".equals(first)) {
                SdkHelper.initWithPermissionCheck();
            } else {
                SdkHelper.initThirdPartySdks();
            }
        }

    }

    public void login() {
        // The result is not returned here. loginCallback only stores a listener in SdkState.
        SdkHelper.autoLogin();
    }

    public void loginCallback(SLResponseCallback callback) {
        SdkState.instance.loginCallback = callback;
    }

    public void loginOut() {
        AccountManager.instance.logout();
    }

    public void loginOutCallback(SLResponseCallback callback) {
        SdkState.instance.logoutCallback = callback;
    }

    public void masterUserId(SLResponseCallback callback) {
        // Both branches report code "0". When hideMasterId is set, the message is the empty string
        // instead of the user id. If user is null, the exception is logged and the callback is
        // never called.
        if (SdkState.instance.hideMasterId) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", "0");
                result.put("message", SdkUtil.nullToEmpty(null));
                callback.success(result);
            } catch (Exception ex) {
                SdkUtil.logDebug("获取大号用户id失败：" + ex.toString());
            }
        } else {
            try {
                SLUser user = SdkState.instance.user;
                JSONObject result = new JSONObject();
                result.put("code", "0");
                result.put("message", SdkUtil.nullToEmpty(user.getUserid()));
                callback.success(result);
            } catch (Exception ex) {
                SdkUtil.logDebug("获取大号用户id失败：" + ex.toString());
            }
        }
    }

    public void updateRoleData(String eventName, SLRoleData roleData, SLResponseCallback callback) {
        try {
            JSONObject result = new JSONObject();
            // Both checks below fail with code "-1": first a missing cpId, then an empty
            // eventName.
            result.put("code", "-1");
            String cpId = SdkState.instance.cpId;
            if (SdkUtil.nullToEmpty(cpId).length() == 0) {
                result.put("message", "小号未登录");
                callback.failure(result);
                return;
            }
            if (SdkUtil.nullToEmpty(eventName).length() == 0) {
                result.put("message", "eventName不能为空");
                callback.failure(result);
                return;
            }
        } catch (Exception ex) {

        }

        // Changes the caller's roleData object.
        roleData.setEventName(eventName);

        String cpId = SdkState.instance.cpId;

        // In account mode the latest server and role are also kept in SdkState for later use.
        if (SdkState.instance.accountMode) {
            SdkState.instance.serverId = roleData.getServerid();
            SdkState.instance.roleLevel = roleData.getRoleLevel();
            SdkState.instance.roleName = roleData.getRoleName();
        }

        AccountManager manager = AccountManager.instance;
        RoleDataCallback roleDataCallback = new RoleDataCallback(callback);
        HttpRequest http = HttpRequest.instance;
        PassThroughCallback forwardCallback = new PassThroughCallback(manager, roleDataCallback);
        HashMap<String, Object> map = new HashMap<>();
        map.put("channelid", SdkState.instance.channelId);
        map.put("userid", SdkUtil.nullToEmpty(cpId));
        map.put("roleid", SdkUtil.nullToEmpty(roleData.getRoleId()));
        map.put("rolename", SdkUtil.nullToEmpty(roleData.getRoleName()));
        map.put("rolelevel", SdkUtil.nullToEmpty(roleData.getRoleLevel()));
        map.put("viplevel", SdkUtil.nullToEmpty(roleData.getVipLevel()));
        map.put("serverid", SdkUtil.nullToEmpty(roleData.getServerid()));
        map.put("servername", SdkUtil.nullToEmpty(roleData.getServerName()));
        // The event name becomes the last path segment of the URL. PassThroughCallback relays the
        // response to RoleDataCallback, which reports to the caller.
        http.postRequest(map, "https://api.example/apiv3/app/report/event/" + SdkUtil.nullToEmpty(roleData.getEventName()), forwardCallback);
    }

    /**
     * Acts only in account mode; otherwise it returns without calling any callback. Failures go to
     * the payCallback stored through payCallback(), so register that first.
     */
    public void payOrder(SLOrder order) {
        if (SdkState.instance.accountMode) {
            String token = SdkState.instance.getAccessToken();
            if (token.length() == 0 || SdkUtil.nullToEmpty(SdkState.instance.user.getUserid()).length() == 0) {
                SdkHelper.callbackError("用户未登录", SdkState.instance.payCallback);
                return;
            }
            String cpId = SdkUtil.nullToEmpty(SdkState.instance.cpId);
            if (cpId.length() == 0) {
                SdkHelper.callbackError("小号未登录", SdkState.instance.payCallback);
                return;
            }

            // The real-name check only blocks payment when constRealName is set.
            if (!SdkState.instance.user.getIs_real() && SdkState.instance.constRealName) {
                SdkHelper.callbackError("尚未实名认证", SdkState.instance.payCallback);
                return;
            }

            // Overwrites the caller's identity fields on the order with the stored cp values.
            order.setUserid(SdkState.instance.cpId);
            order.setUsername(SdkState.instance.cpUserName);
            order.setAccess_token(SdkState.instance.cpAccessToken);
            order.setPaytype("9");

            AccountManager manager = AccountManager.instance;
            PayUrlCallback payUrlCallback = new PayUrlCallback();
            HttpRequest http = HttpRequest.instance;
            DataForwardCallback forwardCallback = new DataForwardCallback(manager, payUrlCallback);
            HashMap<String, Object> map = new HashMap<>();
            map.put("channelid", SdkState.instance.channelId);
            map.put("userid", SdkUtil.nullToEmpty(SdkState.instance.cpId));
            map.put("access_token", SdkUtil.nullToEmpty(SdkState.instance.cpAccessToken));
            map.put("os", "android");
            map.put("amount", SdkUtil.nullToEmpty(order.getAmount()));
            map.put("roleid", SdkUtil.nullToEmpty(order.getRoleid()));
            map.put("orderid", SdkUtil.nullToEmpty(order.getOrderid()));
            map.put("rolename", SdkUtil.nullToEmpty(order.getRolename()));
            map.put("productid", SdkUtil.nullToEmpty(order.getProductid()));
            map.put("productname", SdkUtil.nullToEmpty(order.getProductname()));
            map.put("serverid", SdkUtil.nullToEmpty(order.getServerid()));
            map.put("servername", SdkUtil.nullToEmpty(order.getServername()));
            map.put("orderext", SdkUtil.nullToEmpty(order.getOrderext()));
            map.put("notifyurl", SdkUtil.nullToEmpty(order.getNotifyurl()));
            // DataForwardCallback relays the response to PayUrlCallback.
            http.postRequest(map, "https://api.example/apiv3/app/order/getUrl", forwardCallback);
        }
    }

    public void switchAccount4399() {
        // Does the same as login.
        SdkHelper.autoLogin();
    }

    public void showFloatView() {
        if (SdkState.instance.floatEnabled) {
            // Only the first call with floatEnabled builds and posts the ball. Later calls skip
            // straight to the visibility step.
            if (instance.floatBall == null) {
                if (FloatBall.instance == null) {
                    // Double-checked creation keeps a single FloatBall even if two threads get
                    // here at once.
                    synchronized (FloatBall.class) {
                        if (FloatBall.instance == null) {
                            FloatBall.instance = new FloatBall(SLGameSDK.context);
                        }
                    }
                }
                instance.floatBall = FloatBall.instance;
                instance.floatBall.setBallIcon(false);
                // Post the float ball display only once
                if (!FloatBall.isShowing) {
                    FloatBall ball = instance.floatBall;
                    // The task is stored on the ball and runs 200 ms later on the ball's
                    // uiHandler.
                    FloatBall.AddViewTask showTask = ball.addViewTask = ball.new AddViewTask((Activity) ball.context);
                    ball.uiHandler.postDelayed(showTask, 200L);
                    // isShowing is static, so later calls and instances skip posting the show task
                    // again.
                    FloatBall.isShowing = true;
                }
            }
            // Every call makes the view visible again, which undoes dismissFloatView.
            if (instance.floatBall.floatView != null) {
                instance.floatBall.floatView.setVisibility(View.VISIBLE);
            }
            // Each call installs a new PlaceholderCallback, replacing any earlier click listener.
            PlaceholderCallback clickCallback = new PlaceholderCallback();
            if (FloatBall.instance != null) {
                instance.floatBall.clickListener = clickCallback;
            }
        }
    }

    public void dismissFloatView() {
        if (instance.floatBall != null) {
            if (instance.floatBall.floatView != null) {
                // INVISIBLE hides the view but keeps its space in the layout, and the ball object
                // stays alive for the next showFloatView.
                instance.floatBall.floatView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled; other codes are ignored.
        if (requestCode == 1) {
            if (SdkState.instance.baiduEnabled) {
                BaiduAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
                BaiduAction.setPrivacyStatus(1);
            }
            SdkHelper.initThirdPartySdks();
        }
    }

    public void payCallback(SLResponseCallback callback) {
        SdkState.instance.payCallback = callback;
    }
}
