/*
 * Exposes native actions to the web pages of the personal center and payment screens through a
 * WebView JavaScript interface. WebView calls these methods on a background thread, so most of
 * them post their work to the main looper before touching the activity or the SDK. Several refresh
 * the user's info through AccountManager and then, depending on real-name state and play time,
 * close the page, show the float ball or open a real-name dialog. Two push data back to the page
 * with evaluateJavascript. Those two handlers, and the one that closes a pay page, cast the stored
 * activity to a concrete activity type.
 */
package app.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import androidx.core.content.ContextCompat;

import com.syvador.game.slsdk.Activity.SLPayActivity;
import com.syvador.game.slsdk.Activity.SLPeronsalActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import org.json.JSONObject;

import app.account.AccountManager;
import app.sdk.SdkHelper;
import sdk.state.SdkState;
import app.util.callback.DialogCallback;

/**
 * The activity given here is the one most handlers finish. For the casting handlers, it must be
 * the matching personal-center or pay activity.
 */
public class JsBridge {
    public Activity activity;

    public JsBridge(Activity context) {
        this.activity = context;
    }

    /**
     * Acts on the page's report string. "changePwd" logs out and closes the page after one second.
     * "relaName" and "bindPhone" refresh the user info after real-name or phone binding. Any other
     * value does nothing.
     */
    @JavascriptInterface
    public void rePort(String rePort) {
        // Posting to the main looper moves work off the WebView background thread that delivers
        // interface calls.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkUtil.logDebug(String.format("收到消息:" + "rePort"));
                    if (activity != null) {
                        if ("changePwd".equals(rePort)) {
                            // Runs one second later on the main thread. The SDK logout happens
                            // before the activity is finished.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SLGameSDK.instance.loginOut();
                                    activity.finish();
                                }
                            }, 1000);
                        }else if ("relaName".equals(rePort)) {
                            //实名认证-查询更新用户信息
                            String userName = SdkState.instance.user.getUsername();
                            // Both callbacks only log, so the page gets no reply about the
                            // refresh.
                            AccountManager.instance.getUserInfo(userName, new SLResponseCallback() {
                                @Override
                                public void success(JSONObject responseJson) {
                                    SdkUtil.logDebug("读取用户信息...");
                                }
                                @Override
                                public void failure(JSONObject responseJson) {
                                    SdkUtil.logDebug("读取用户信息失败：" + responseJson.toString());
                                }
                            });
                        }else if ("bindPhone".equals(rePort)) {
                            //绑定手机-查询更新用户信息
                            String userName = SdkState.instance.user.getUsername();
                            AccountManager.instance.getUserInfo(userName, new SLResponseCallback() {
                                @Override
                                public void success(JSONObject responseJson) {
                                    SdkUtil.logDebug("读取用户信息...");
                                }
                                @Override
                                public void failure(JSONObject responseJson) {
                                    SdkUtil.logDebug("读取用户信息失败：" + responseJson.toString());
                                }
                            });
                        }

                    }
                } catch (Exception e) {
                    SdkUtil.logDebug("个人中心 getOxtData 异常：" + e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    public void login() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.finish();
                }
                AccountManager.instance.logout();
            }
        });
    }

    @JavascriptInterface
    public void closePayW() {
        // Runs directly on the bridge thread without posting. If the bridge belongs to a non-pay
        // activity, the cast fails; the exception is caught and logged.
        try{
            if (activity != null) {
                SLPayActivity payActivity = (SLPayActivity) activity;
                payActivity.finish();
            }
        }catch (Exception e){
            SdkUtil.logDebug("支付界面 h5调原生方法closePayW报错:" + e.toString());
        }
    }


    @JavascriptInterface
    public void down(String channelID) {
        SdkUtil.logDebug("个人中心 down");
    }

    @JavascriptInterface
    public void forwardAccountPage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        activity.finish();
                        SdkUtil.openAccountActivity();
                    }
                } catch (Exception e) {
                    SdkUtil.logDebug("个人中心 forwardAccountPage 异常：" + e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    public void getOxtData(String callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkUtil.logDebug(String.format("收到消息:" + "getOxtData"));
                    if (activity != null) {
                        // The cast assumes the personal-center activity. Any other activity throws
                        // a ClassCastException, which is caught below and logged.
                        SLPeronsalActivity personalActivity = (SLPeronsalActivity) activity;
                        String script = "javascript:" + String.format("extDataCallBack(`{\"extra_data\":[%s]}`);", SdkHelper.buildSortedJson(SdkHelper.getDeviceInfo()));
                        personalActivity.webView.evaluateJavascript(script, new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                            }
                        });
                    }
                } catch (Exception e) {
                    SdkUtil.logDebug("个人中心 getOxtData 异常：" + e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    public void getUserInfo() {
        SdkUtil.logDebug("个人中心 getUserInfo");
    }

    @JavascriptInterface
    public void saveToAlbum(String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (url == null) {
                    return;
                }
                if (ContextCompat.checkSelfPermission(SLGameSDK.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    new Thread(new ImageSaveTask(url)).start();
                }
            }
        });
    }

    @JavascriptInterface
    public void verifyReal() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String userName = SdkState.instance.user.getUsername();
                    AccountManager.instance.getUserInfo(userName, new SLResponseCallback() {
                        @Override
                        public void success(JSONObject responseJson) {
                            SdkUtil.logDebug("读取用户信息成功...");
                            boolean isInPlayTime = SdkUtil.isInPlayTime();
                            if (isInPlayTime) {
                                SdkUtil.logDebug("允许进入游戏...");
                            } else {
                                //游戏时间外
                                SdkUtil.logDebug("禁止进入游戏...");
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        }

                        @Override
                        public void failure(JSONObject responseJson) {
                        }
                    });
                } catch (Exception e) {
                    SdkUtil.logDebug("个人中心 verifyReal 异常：" + e.toString());
                }
            }
        });
    }


    @JavascriptInterface
    public void sdkInitData(String name) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkUtil.logDebug(String.format("收到消息:" + "sdkInitData"));
                    if (activity != null) {
                        SLPeronsalActivity personalActivity = (SLPeronsalActivity) activity;
                        int type = personalActivity.type;
                        //得到sdk信息
                        JSONObject sdkParam = new JSONObject();
                        // String values pass through SdkUtil.nullToEmpty before being stored. The
                        // int and boolean values go in unchanged.
                        sdkParam.put("userid", SdkUtil.nullToEmpty(SdkState.instance.user.getUserid()));
                        sdkParam.put("username", SdkUtil.nullToEmpty(SdkState.instance.user.getUsername()));
                        sdkParam.put("appkey", SdkUtil.nullToEmpty(SdkState.instance.appKey));
                        sdkParam.put("nickname", SdkUtil.nullToEmpty(SdkState.instance.user.getNickname()));
                        sdkParam.put("token", SdkUtil.nullToEmpty(SdkState.instance.getAccessToken()));
                        sdkParam.put("channelid", SdkUtil.nullToEmpty(SdkState.instance.channelId));
                        sdkParam.put("ver", SdkUtil.nullToEmpty("1.0"));
                        sdkParam.put("page", type);
                        sdkParam.put("constRealName", SdkState.instance.constRealName);
                        sdkParam.put("isReal", SdkState.instance.user.getIs_real());
                        sdkParam.put("realname", SdkState.instance.realNameEnabled);
                        sdkParam.put("smalltoken", SdkState.instance.cpAccessToken);

                        // JSONObject.quote turns the JSON text into a quoted JavaScript string
                        // literal, so init receives a string rather than an object. For example,
                        // {"page":1} arrives as "{\"page\":1}".
                        String sdkInit = "javascript:" + String.format("init(%s);", JSONObject.quote(sdkParam.toString()));
                        personalActivity.webView.evaluateJavascript(sdkInit, new ValueCallback() {
                            @Override
                            public void onReceiveValue(Object value) {
                            }
                        });
                    }
                } catch (Exception e) {
                    SdkUtil.logDebug("个人中心 getOxtData 异常：" + e.toString());
                }
            }
        });
    }


    @JavascriptInterface
    public void openBrowser(String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {

                    if (SdkUtil.isRapidClick()) return;

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SdkUtil.nullToEmpty(url)));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        SdkUtil.logDebug("打开外部浏览器失败:" + e.toString());
                    }
                }
            }
        });
    }


    @JavascriptInterface
    public void hideSoftInputKey() {
    }


    @JavascriptInterface
    public void closePage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SdkUtil.isRapidClick()) return;
                try {
                    //实名认证-查询更新用户信息

                    String userName = SdkState.instance.user.getUsername();
                    AccountManager.instance.getUserInfo(userName, new SLResponseCallback() {
                        @Override
                        public void success(JSONObject responseJson) {
                            SdkUtil.logDebug("读取用户信息成功...");
                            if (activity != null) {
                                activity.finish();
                            }
                            // Reads state after the refresh. If the user is verified or
                            // verification is not required, the float ball comes back when within
                            // play time. Otherwise a real-name dialog appears, and the ball comes
                            // back only after confirmation and only if still within play time.
                            boolean isReal = SdkState.instance.user.getIs_real();
                            boolean realNameRequired = SdkState.instance.constRealName;
                            //是否已实名认证，验证是否需要实名
                            if (isReal || !realNameRequired) {
                                //如果用户本身不需要实名信息，则直接返回游戏 或 已经认证了，直接返回游戏
                                if (SdkUtil.isInPlayTime()) {
                                    SLGameSDK.instance.showFloatView();
                                }

                            } else {
                                //认证实名信息
                                SdkUtil.showRealNameDialog(new DialogCallback() {
                                    @Override
                                    public void onConfirmed() {
                                        if (SdkUtil.isInPlayTime()) {
                                            SLGameSDK.instance.showFloatView();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void failure(JSONObject responseJson) {
                        }
                    });
                } catch (Exception e) {
                    SdkUtil.logDebug("红包版 - closePage 异常：" + e.toString());
                }
            }
        });
    }

    @JavascriptInterface
    public void changeAccount(String name) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        activity.finish();
                        SdkUtil.openAccountActivity();
                    }
                } catch (Exception e) {
                    SdkUtil.logDebug("个人中心 changeAccount 异常：" + e.toString());
                }

            }
        });
    }

}
