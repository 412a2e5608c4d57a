/*
 * Static helpers that drive the SDK's startup and login, build its shared dialogs and toasts, and
 * sign request parameters. Startup begins in initWithPermissionCheck, which either asks for the
 * missing permissions with request code 1 or goes straight to initThirdPartySdks. That method
 * starts each enabled report SDK from manifest meta-data, then posts the channel id and sdk name
 * to the init endpoint. autoLogin reads the token and expiry saved in the LOGIN_USER_DATA
 * preferences and chooses between token login and the login screen. Most methods dereference
 * SLGameSDK.context and read SdkState.instance and the static SdkStyle settings, so these must be
 * set up before those methods are called.
 */
package app.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import app.account.AccountManager;
import app.account.DataResultCallback;
import app.account.HttpInitCallback;
import app.account.HttpRequest;
import app.account.SetDataCallback;
import app.account.UserLoginCallback;
import app.device.DeviceUtils;
import app.ui.dialog.DismissClickListener;
import app.ui.dialog.ExitClickListener;
import app.ui.dialog.HexCodec;
import app.ui.dialog.LogoutClickListener;
import app.ui.dialog.MgDialog;
import app.ui.dialog.PolicyResponseCallback;
import app.ui.dialog.SdkUtil;
import sdk.callback.InitResultCallback;
import sdk.callback.TokenRefreshCallback;
import sdk.core.common.base.tools.SdkStyle;
import sdk.state.SdkState;

/**
 * SDK公共方法：初始化、自动登录、弹窗、提示、签名与设备信息
 */
public class SdkHelper {

    // 初始化需要申请的权限
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 以 code "-1" 和错误信息回调 failure
     */
    public static void callbackError(String message, SLResponseCallback callback) {
        // Any exception here is caught and only logged, including one from a null callback or from
        // callback.failure itself, so the caller never sees a failure from this method.
        try {
            JSONObject result = new JSONObject();
            // The code is stored as the string "-1", not as an int.
            result.put("code", "-1");
            result.put("message", SdkUtil.nullToEmpty(message));
            callback.failure(result);
        } catch (Exception e) {
            SdkUtil.logDebug("callbackError：" + e.toString());
        }
    }

    /**
     * 缺少权限时以请求码1申请，由 SLGameSDK.onRequestPermissionsResult 继续；权限齐全则直接初始化
     */
    public static void initWithPermissionCheck() {
        // Each permission in PERMISSIONS that is not yet granted is collected; an empty list means
        // every one is already granted.
        Activity activity = SLGameSDK.context;
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            initThirdPartySdks();
        } else {
            // On this branch nothing is initialized yet, so startup waits until the permission
            // result comes back.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        }
    }

    /**
     * 启动已开启的上报平台，然后请求初始化配置，结果交给初始化回调
     */
    public static void initThirdPartySdks() {
        Activity activity = SLGameSDK.context;
        try {
            // getApplicationInfo can throw when the package is not found, and metaData is null
            // when the manifest has no meta-data entries; both cases end in the catch below.
            Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Each report SDK starts only when its flag in SdkState is set, and an absent
            // meta-data key passes through SdkUtil.nullToEmpty. All three share one try block, so
            // an exception from one skips the ones after it.
            if (SdkState.instance.toutiaoEnabled) {
                AppLog.init(activity, new InitConfig(SdkUtil.nullToEmpty(meta.getString("sl_report_toutiao_appid")), SdkState.instance.sdkName));
            }
            if (SdkState.instance.gdtEnabled) {
                GDTAction.init(activity, SdkUtil.nullToEmpty(meta.getString("sl_report_gdt_id")), SdkUtil.nullToEmpty(meta.getString("sl_report_gdt_key")));
            }
            if (SdkState.instance.kuaishouEnabled) {
                TurboAgent.init(activity, SdkUtil.nullToEmpty(meta.getString("sl_report_ks_appid")), SdkState.instance.sdkName);
            }
        } catch (Exception e) {
            SdkUtil.logDebug("上报平台初始化失败：" + e.toString());
        }

        // The init request is sent whether or not the report SDKs started, because their errors
        // are caught above.
        AccountManager manager = AccountManager.instance;
        // The init response passes through a chain: HttpInitCallback wraps SetDataCallback, which
        // wraps InitResultCallback.
        HttpInitCallback callback = new HttpInitCallback(manager, new SetDataCallback(manager, new InitResultCallback()));
        HashMap<String, Object> params = new HashMap<>();
        params.put("channelid", SdkState.instance.channelId);
        params.put("sdkname", SdkUtil.nullToEmpty(SdkState.instance.sdkName));
        HttpRequest.instance.postRequest(params, "https://appsdk.example/apiv3/app/init", callback);
    }

    /**
     * 本地令牌未过期则用令牌登录，否则打开登录界面
     */
    public static void autoLogin() {
        // Both the token and the expiry are stored as strings in the private LOGIN_USER_DATA
        // preferences.
        SharedPreferences sp = SLGameSDK.context.getSharedPreferences("LOGIN_USER_DATA", Activity.MODE_PRIVATE);
        String token = sp.getString("ACCESS_TOKEN", "");
        long expireTime = 0;
        try {
            // A missing, non-numeric or wrongly typed value leaves expireTime at 0. That fails the
            // check below and sends the user to the login screen.
            expireTime = Long.valueOf(sp.getString("EXPIRE_TIME", "0"));
        } catch (Exception e) {
        }
        // Expiry is compared in Unix seconds from getUnixTime and must be strictly later than now.
        // With now at 1000, an expiry of 1001 logs in by token, while 1000 opens the login screen.
        // An empty token also opens the login screen.
        if (token.length() > 0 && expireTime > Long.valueOf(getUnixTime())) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("channelid", SdkState.instance.channelId);
            params.put("access_token", token);
            UserLoginCallback callback = new UserLoginCallback(AccountManager.instance, new TokenRefreshCallback());
            HttpRequest.instance.postRequest(params, "https://appsdk.example/apiv3/login/token", callback);
        } else {
            SdkUtil.openLoginActivity();
        }
    }

    /**
     * Logging runs even when toasts are hidden. Because SdkStyle.visible starts false, no toast
     * appears until SdkStyle.setVisible(true) is called.
     */
    public static void showToast(String message) {
        if (SdkStyle.logEnabled) {
            SdkUtil.logDebug("toast：" + message);
        }
        if (!SdkStyle.visible) {
            return;
        }
        Toast toast = Toast.makeText(SLGameSDK.context, message, Toast.LENGTH_SHORT);
        // Gravity 0 keeps the platform's default toast position, and the offsets are applied only
        // together with a non-zero gravity.
        if (SdkStyle.gravity != 0) {
            toast.setGravity(SdkStyle.gravity, SdkStyle.xOffset, SdkStyle.yOffset);
        }
        toast.show();
    }

    /**
     * Hides the soft keyboard of the window the given view belongs to, identified by that view's
     * window token.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示图形验证码层，验证结果由页面回调给界面的 jsBridge
     */
    public static void showLoginSms(View layer, WebView webView) {
        layer.setVisibility(View.VISIBLE);
        webView.loadUrl("https://appsdk.example/apiv3/captcha/index.html");
    }

    /**
     * 截取界面并保存到相册
     */
    public static void captureScreenshot(Activity activity) {
        try {
            View view = activity.getWindow().getDecorView();
            // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out
            // yields a 1 by 1 bitmap instead of an exception.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            // Drawing the decor view renders the activity's whole window content into the bitmap.
            view.draw(new Canvas(bitmap));
            saveImageToGallery(activity, bitmap);
        } catch (Exception e) {
            SdkUtil.logDebug("截图失败：" + e.toString());
        }
    }

    /**
     * Writes the bitmap as a PNG into the public Pictures directory under a millisecond-timestamp
     * name, asks the media scanner to index it, then shows a toast. Any failure is only logged,
     * and then no toast is shown.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // mkdirs returns false when the directory already exists. Its result is not checked,
            // because a real failure shows up when the stream opens.
            dir.mkdirs();
            File file = new File(dir, "sdk_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            showToast("已保存到相册");
        } catch (Exception e) {
            SdkUtil.logDebug("保存图片失败：" + e.toString());
        }
    }

    /**
     * 获取协议内容：1 用户协议，2 隐私政策
     */
    public static void fetchUserPolicy(Context context, int type, SLResponseCallback callback) {
        // The same type, together with the context and caller callback, is handed to
        // PolicyResponseCallback, which handles the reply.
        HashMap<String, Object> params = new HashMap<>();
        params.put("channelid", SdkState.instance.channelId);
        params.put("type", type);
        DataResultCallback resultCallback = new DataResultCallback(AccountManager.instance, new PolicyResponseCallback(type, context, callback));
        HttpRequest.instance.postRequest(params, "https://appsdk.example/apiv3/app/policy", resultCallback);
    }

    /**
     * Shows read-only text in the shared auth layout, with only a confirm button that dismisses
     * the dialog.
     */
    public static void showPolicyDialog(Context context, String text) {
        MgDialog dialog = new MgDialog(context, R.style.MGDialog);
        View layout = showAuthView(context, dialog);
        ((EditText) layout.findViewById(R.id.dialog_content)).setText(text);
        layout.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        Button done = layout.findViewById(R.id.dialog_done);
        done.setText("确定");
        done.setOnClickListener(new DismissClickListener(dialog));
    }

    /**
     * 不在可玩时段：退出游戏或切换账号
     */
    public static void showAuthDialog() {
        MgDialog dialog = new MgDialog(SLGameSDK.context, R.style.MGDialog);
        // The dialog is not cancelable, so the back key and outside taps do nothing and the player
        // must press one of the two buttons.
        dialog.setCancelable(false);
        View layout = showAuthView(SLGameSDK.context, dialog);
        TextView tips = layout.findViewById(R.id.dialog_tips);
        EditText content = layout.findViewById(R.id.dialog_content);
        Button cancel = layout.findViewById(R.id.dialog_cancel);
        Button done = layout.findViewById(R.id.dialog_done);
        tips.setText("温馨提示");
        content.setText("当前不在可游戏时段，请在规定时间内进入游戏");
        cancel.setText("退出游戏");
        done.setText("切换账号");
        // AccountTest checks that the done button closes this dialog and logs the player out.
        cancel.setOnClickListener(new ExitClickListener(dialog));
        done.setOnClickListener(new LogoutClickListener(dialog));
    }

    // 在弹窗中显示 mg_auth_view（内容不可编辑），由调用方填写文字与按钮
    private static View showAuthView(Context context, MgDialog dialog) {
        // The view is inflated without a parent, so the LayoutParams below set its size: full
        // width, with height wrapping the content.
        View layout = LayoutInflater.from(context).inflate(R.layout.mg_auth_view, null, false);
        dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        // The dialog is shown before the content field is made non-editable and the layout
        // returned, so callers fill in text and buttons on a dialog that is already visible.
        dialog.show();
        ((EditText) layout.findViewById(R.id.dialog_content)).setKeyListener(null);
        return layout;
    }

    /**
     * brand is Build.MANUFACTURER with its first letter capitalized by DeviceUtils, and os is
     * always "android".
     */
    public static Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("imei", DeviceUtils.getImei());
        info.put("brand", DeviceUtils.capitalizeFirst(Build.MANUFACTURER));
        info.put("model", SdkUtil.nullToEmpty(Build.MODEL));
        info.put("os", "android");
        info.put("osver", SdkUtil.nullToEmpty(Build.VERSION.RELEASE));
        info.put("sdkname", SdkUtil.nullToEmpty(SdkState.instance.sdkName));
        return info;
    }

    /**
     * Copying into a TreeMap orders the entries by key, and Android's JSONObject keeps insertion
     * order, so {b=1, a=2} becomes {"a":2,"b":1}. A null key makes the TreeMap copy throw.
     */
    public static String buildSortedJson(Map<String, Object> map) {
        return new JSONObject(new TreeMap<>(map)).toString();
    }

    /**
     * Returns the current time in whole Unix seconds as a decimal string; integer division drops
     * the milliseconds.
     */
    public static String getUnixTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 按键名排序拼接 k=v&...&key=密钥，取 MD5 小写十六进制
     */
    public static String signParams(Map<String, Object> params, String key) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap copy sorts the keys. Null values and the sign entry itself are skipped, and
        // every kept pair ends with &. For example, {b=2, a=1, sign=x, c=null} with key k gives
        // the text a=1&b=2&key=k.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() != null && !"sign".equals(entry.getKey())) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
        }
        // The key pair is always appended last, so an empty params map signs the text key=k alone.
        sb.append("key=").append(SdkUtil.nullToEmpty(key));
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The 16-byte digest is turned into text by HexCodec. On an exception the error is
            // logged and an empty string is returned in place of a signature.
            return HexCodec.encoder.toHex(md5.digest(sb.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            SdkUtil.logDebug("签名失败：" + e.toString());
            return "";
        }
    }

    /**
     * getBoolean throws for a missing key or for a value that is neither a boolean nor the string
     * true or false. Those cases, and a null json, all yield false.
     */
    public static boolean getBooleanOrFalse(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 时间格式 yyyy-MM-dd HH:mm:ss，是否为今天
     */
    public static boolean isToday(String time) {
        try {
            // The full timestamp is parsed; then both it and the current time are reformatted to
            // date only in the default time zone and compared as strings. Unparsable or null input
            // returns false.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = format.parse(time);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            return day.format(date).equals(day.format(new Date()));
        } catch (Exception e) {
            return false;
        }
    }
}
