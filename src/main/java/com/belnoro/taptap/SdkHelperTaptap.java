/*
 * Connects the game script, reached through ReflectionHelper.callJs, with SLGameSDK for login,
 * payment and role reports, with GravityEngineSDK for analytics, and with GDT reward video ads.
 * initSDK must run first: it stores the activity and registers the SDK callbacks. A successful
 * login then creates the analytics instance, starts the ad SDK and hands the login data to the
 * game. Each ad unit id maps to an AdParamsExtend whose state moves from LOADING to LOADSUCC or
 * LOADFAIL, then to PLAYING and on to PLAYSUCC or PLAYFAIL. Load and show results reach the game
 * through sdk.loadRewardVideoAdCall and sdk.showRewardVideoAdCall.
 */
package com.belnoro.taptap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.belnoro.android.GEConfig;
import cn.belnoro.android.GravityEngineSDK;
import cn.belnoro.android.InitializeCallback;

import com.jalrazo.ISdkHelper;
import com.jalrazo.ReflectionHelper;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.model.SLOrder;
import com.syvador.game.slsdk.model.SLRoleData;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkHelperTaptap implements ISdkHelper {
    private static final String TAG = "SdkHelperTaptap";
    /**
     * Set by initSDK; every ad load and show posts its work through this activity, so initSDK must
     * come before them.
     */
    Activity activity = null;
    /**
     * Created anew in each login success callback and null until then, so pay_up and the tracking
     * in onADClose depend on a prior successful login.
     */
    GravityEngineSDK gravityEngineSDKInstance = null;
    /**
     * Used twice: when GEConfig builds the instance and again in the initialize call after login.
     */
    private String ACCESS_TOKEN = "YOUR_GRAVITY_ACCESS_TOKEN";
    /**
     * Passed as the last argument of the analytics initialize call.
     */
    private Boolean ENABLE_SYNC_ATTRIBUTION = false;
    /**
     * Sent as the channel in the analytics initialize call.
     */
    private String CHANNEL = "Syvador";

    /**
     * Keyed by ad unit id; entries are created on the first load or show and are not removed, so a
     * unit's state carries over between plays. It is touched both on the caller's thread in
     * showRewaredVideoAd and inside the runnables posted to the UI thread.
     */
    private final Map<String, AdParamsExtend> adParamsHashMap = new HashMap<>();

    /**
     * A single flag shared by all units. It is cleared when a load or a show starts, set by
     * onVideoComplete, and read in onADClose to decide the reward.
     */
    private boolean rewardVideoCompleted = false;

    /**
     * Only called from the login success callback, which calls initialize on the instance right
     * after this sets it.
     */
    private void initGravity() {
        // 初始化SDK
        gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(
                GEConfig.getInstance(activity, ACCESS_TOKEN)
        );
    }


    /**
     * Called on every successful login; the listener only logs and sets no state that loading
     * checks.
     */
    private void initAd() {
        // SDK初始化
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                Log.e(TAG, "推荐开发者在onStartSuccess回调后开始拉广告");
            }

            @Override
            public void onStartFailed(Exception e) {
                Log.e(TAG, e.toString());
            }
        });
    }

    /**
     * Stores the activity and registers the init, logout, login and pay callbacks with SLGameSDK;
     * the later login and pay calls report only through these callbacks.
     */
    @Override
    public void initSDK(Activity activity) {
        this.activity = activity;
        // Both results are only logged; the game is not told either way.
        SLGameSDK.instance.sdkInit(activity, new SLResponseCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d(TAG, "success: 初始化成功：" + object.toString());
            }

            @Override
            public void failure(JSONObject object) {
                Log.d(TAG, "failure: 初始化失败：" + object.toString());
            }
        });

        // Logout results are only logged; nothing is sent to the game script.
        SLGameSDK.instance.loginOutCallback(new SLResponseCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d(TAG, "注销回调成功:" + object.toString());
            }

            @Override
            public void failure(JSONObject object) {
                Log.d(TAG, "注销回调失败:" + object.toString());
            }
        });

        SLGameSDK.instance.loginCallback(new SLResponseCallback() {
            // Analytics setup and the ad SDK start run before the response is parsed, so both
            // happen even if the fields below are missing.
            @Override
            public void success(JSONObject object) {
                initGravity();
                initAd();
                // the response carries the access token, so it is not logged
                Log.d(TAG, "登录成功");


                JSONObject jsonData = null;
                // All five fields are read before any is used; a missing one throws JSONException,
                // which is rethrown unchecked, so neither initialize nor sdk.login_call runs.
                try {
                    jsonData = object.getJSONObject("data");
                    String userId = jsonData.getString("userid");
                    String accessToken = jsonData.getString("access_token");
                    int expires = jsonData.getInt("expires");
                    String loginType = jsonData.getString("logintype");
                    String userName = jsonData.getString("username");
                    // The register event is sent only from the success callback, after initialize
                    // succeeds.
                    gravityEngineSDKInstance.initialize(ACCESS_TOKEN,
                            userId,
                            userName,
                            CHANNEL,
                            new InitializeCallback() {
                                @Override
                                public void onSuccess(JSONObject responseJson, JSONObject dataJson) {
                                    Log.d(TAG, "initialize success");
                                    // 登录成功后发送一个[注册]事件
                                    gravityEngineSDKInstance.trackRegisterEvent();
                                }

                                @Override
                                public void onFailed(String errorMsg, JSONObject errorJson) {
                                    Log.d(TAG, "initialize failed " + errorMsg);
                                }
                            },
                            ENABLE_SYNC_ATTRIBUTION
                    );

                    // Sent right after initialize is requested, without waiting for its callback.
                    ReflectionHelper.callJs("sdk.login_call", userId, accessToken, expires, loginType);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }

            @Override
            public void failure(JSONObject object) {
                Log.d(TAG, "登录失败:" + object.toString());
                // The raw failure response goes to the game's remote log under the tag "login
                // exception"; sdk.login_call is not sent.
                ReflectionHelper.callJs("sdk.remoteLog", object.toString(), "login exception");
            }
        });
        SLGameSDK.instance.payCallback(new SLResponseCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d(TAG, "支付成功:" + object.toString());
                // The game only gets a bare sdk.pay_call signal; the full response goes to the
                // remote log tagged pay_suc.
                ReflectionHelper.callJs("sdk.pay_call");
                ReflectionHelper.callJs("sdk.remoteLog", object.toString(), "pay_suc");
            }

            @Override
            public void failure(JSONObject object) {
                Log.d(TAG, "支付失败:" + object.toString());
                // On failure no pay_call is sent, only a remote log entry tagged pay_failed.
                ReflectionHelper.callJs("sdk.remoteLog", object.toString(), "pay_failed");
            }
        });
    }

    @Override
    public void login() {
        SLGameSDK.instance.login();
    }

    @Override
    public void logout() {
        // The result arrives in the loginOutCallback, which only logs.
        SLGameSDK.instance.loginOut();
    }

    @Override
    public void switchAcc() {
    }

    /**
     * Returns false on every call and makes no SDK call.
     */
    @Override
    public Boolean exit() {
        return false;
    }


    /**
     * Builds an SLOrder from two JSON strings: order id, product id, product name and amount come
     * from the order JSON, and server and role fields come from the role JSON. Any missing key
     * throws JSONException to the caller before payOrder is called, and the result comes back
     * through payCallback.
     */
    @Override
    public void pay(String roleInfoJson, String orderInfoJson) throws JSONException {
        JSONObject roleInfo = new JSONObject(roleInfoJson);
        JSONObject orderInfo = new JSONObject(orderInfoJson);
        SLOrder order = new SLOrder();
        order.orderid = orderInfo.getString("orderid");
        order.serverid = roleInfo.getString("serverIDStr");
        order.servername = roleInfo.getString("serverName");
        order.productid = orderInfo.getString("goodsID");
        order.productname = orderInfo.getString("goodsName");
        order.roleid = roleInfo.getString("gameRoleID");
        order.rolename = roleInfo.getString("gameRoleName");
        // The amount is read from the string field amount2Str.
        order.amount = orderInfo.getString("amount2Str");
        order.notifyurl = "";
        SLGameSDK.instance.payOrder(order);
    }

    /**
     * Reports a completed purchase to analytics; roleInfoJson is not read.
     */
    @Override
    public void pay_up(String roleInfoJson, String payInfoJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(payInfoJson);
        String orderid = jsonObject.getString("orderid");
        int amount = jsonObject.getInt("amount");
        String goodsName = jsonObject.getString("goodsName");
        // The amount is multiplied by 100 before tracking, so an amount of 6 is sent as 600 with
        // currency code CNY.
        gravityEngineSDKInstance.trackPayEvent(amount * 100, "CNY", orderid, goodsName, "");
    }

    @Override
    public void dropRole(String roleInfoJson) throws JSONException {

    }

    @Override
    public void pushEvent(String eventJson) throws JSONException {

    }

    /**
     * Reports role creation with the event name createrole. lv_up and entry_town fill SLRoleData
     * from the same six keys and differ only in the event name. Any missing key throws before the
     * report is sent.
     */
    @Override
    public void create_role(String roleInfoJson) throws JSONException {
        JSONObject roleInfo = new JSONObject(roleInfoJson);
        SLRoleData slRoleData = new SLRoleData();
        slRoleData.setRoleId(roleInfo.getString("gameRoleID"));
        slRoleData.setRoleName(roleInfo.getString("gameRoleName"));
        slRoleData.setRoleLevel(roleInfo.getString("gameRoleLevelStr"));
        slRoleData.setVipLevel(roleInfo.getString("vipLevelStr"));
        slRoleData.setServerid(roleInfo.getString("serverIDStr"));
        slRoleData.setServerName(roleInfo.getString("serverName"));
        slRoleData.setEventName("createrole");
        // The event name is set on SLRoleData and also passed as the first argument; both must
        // match.
        SLGameSDK.instance.updateRoleData("createrole", slRoleData, new SLResponseCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d(TAG, "create_role上报成功：" + object.toString());
            }

            @Override
            public void failure(JSONObject object) {
                Log.d(TAG, "create_role上报失败：" + object.toString());
            }
        });
    }

    @Override
    public void lv_up(String roleInfoJson) throws JSONException {
        JSONObject roleInfo = new JSONObject(roleInfoJson);
        SLRoleData slRoleData = new SLRoleData();
        slRoleData.setRoleId(roleInfo.getString("gameRoleID"));
        slRoleData.setRoleName(roleInfo.getString("gameRoleName"));
        slRoleData.setRoleLevel(roleInfo.getString("gameRoleLevelStr"));
        slRoleData.setVipLevel(roleInfo.getString("vipLevelStr"));
        slRoleData.setServerid(roleInfo.getString("serverIDStr"));
        slRoleData.setServerName(roleInfo.getString("serverName"));
        slRoleData.setEventName("roleup");
        SLGameSDK.instance.updateRoleData("roleup", slRoleData, new SLResponseCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d(TAG, "lv_up上报：" + object.toString());
            }

            @Override
            public void failure(JSONObject object) {
                Log.d(TAG, "lv_up上报失败：" + object.toString());
            }
        });
    }

    @Override
    public void entry_town(String roleInfoJson) throws JSONException {
        JSONObject roleInfo = new JSONObject(roleInfoJson);
        SLRoleData slRoleData = new SLRoleData();
        slRoleData.setRoleId(roleInfo.getString("gameRoleID"));
        slRoleData.setRoleName(roleInfo.getString("gameRoleName"));
        slRoleData.setRoleLevel(roleInfo.getString("gameRoleLevelStr"));
        slRoleData.setVipLevel(roleInfo.getString("vipLevelStr"));
        slRoleData.setServerid(roleInfo.getString("serverIDStr"));
        slRoleData.setServerName(roleInfo.getString("serverName"));
        slRoleData.setEventName("enter");
        SLGameSDK.instance.updateRoleData("enter", slRoleData, new SLResponseCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d(TAG, "entry_town上报：" + object.toString());
            }

            @Override
            public void failure(JSONObject object) {
                Log.d(TAG, "entry_town上报失败：" + object.toString());
            }
        });
    }

    @Override
    public void vip_up(String roleInfoJson) throws JSONException {

    }

    @Override
    public void offline(String roleInfoJson) throws JSONException {

    }

    @Override
    public void unlockAchievementEvent(String achievementIdString) throws JSONException {

    }

    @Override
    public void showRewaredVideoAd(String fxAdUnitId) {
        Log.d(TAG, "播放激励视频showRewaredVideoAd:" + fxAdUnitId);
        AdParamsExtend adParams = adParamsHashMap.get(fxAdUnitId);
        // Only LOADSUCC plays. A unit at PLAYSUCC or PLAYFAIL after an earlier play takes the load
        // branch, so each play needs a fresh load.
        if (adParams != null && adParams.state == EAdParamsExtend.LOADSUCC) {
            AdParamsExtend finalAdParams = adParams;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // PLAYING is set before showAD so that an error during playback is reported as
                    // a show failure, and so that load requests are refused until the ad closes or
                    // fails.
                    finalAdParams.state = EAdParamsExtend.PLAYING;
                    // Only this video's completion grants its reward.
                    rewardVideoCompleted = false;
                    finalAdParams.rewardVideoAD.showAD();

                }
            });
        } else {
            if (adParams == null) {
                // The entry is created here so isAutoPlay can be stored before the posted load
                // runnable runs.
                adParams = new AdParamsExtend();
                adParamsHashMap.put(fxAdUnitId, adParams);
            }
            adParams.isAutoPlay = true;
            loadRewaredVideoAd(fxAdUnitId);
        }
    }

    @Override
    public void loadRewaredVideoAd(String fxAdUnitId) {
        Log.d(TAG, "加载激励视频loadRewaredVideoAd:" + fxAdUnitId);
        // 加载激励视频
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lookup happens inside the runnable, so an entry that showRewaredVideoAd
                // created before posting is the one used.
                AdParamsExtend adParams = adParamsHashMap.get(fxAdUnitId);
                if (adParams == null) {
                    adParams = new AdParamsExtend();
                    adParamsHashMap.put(fxAdUnitId, adParams);
                }
                Log.d(TAG, "加载激励视频isCanLoadVideo:" + isCanLoadVideo(adParams.state));

                if (isCanLoadVideo(adParams.state)) {
                    adParams.state = EAdParamsExtend.LOADING;
                    rewardVideoCompleted = false;
                    // The listener captures only fxAdUnitId and fetches the entry from the map in
                    // each callback.
                    final RewardVideoAD rewardVideoAD = new RewardVideoAD(activity, fxAdUnitId, new RewardVideoADListener() {
                        @Override
                        public void onADLoad() {
                            Log.i(TAG, "onADLoad");
                            Log.d(TAG, "广告加载成功:" + fxAdUnitId);
                            // Fetched from the map again; the put below stores the same object
                            // under the same key.
                            AdParamsExtend adParams = adParamsHashMap.get(fxAdUnitId);
                            adParams.state = EAdParamsExtend.LOADSUCC;
                            adParams.fxAdUnitId = fxAdUnitId;
                            adParamsHashMap.put(fxAdUnitId, adParams);
                            // isAutoPlay is cleared before showing, so the request is served once;
                            // showRewaredVideoAd sees LOADSUCC and plays. The load success call to
                            // the game is still sent afterwards.
                            if (adParams.isAutoPlay) {
                                adParams.isAutoPlay = false;
                                showRewaredVideoAd(fxAdUnitId);
                            }
                            ReflectionHelper.callJs("sdk.loadRewardVideoAdCall", fxAdUnitId, true);
                        }

                        @Override
                        public void onVideoCached() {
                            Log.i(TAG, "onVideoCached");
                        }

                        @Override
                        public void onADShow() {
                            Log.i(TAG, "onADShow");
                        }

                        @Override
                        public void onADExpose() {
                            Log.i(TAG, "onADExpose");
                        }

                        @Override
                        public void onReward(Map<String, Object> map) {
                            Log.i(TAG, "onReward " + map.get("transId"));
                        }

                        @Override
                        public void onADClick() {
                            Log.i(TAG, "onADClick");
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.i(TAG, "onVideoComplete");
                            rewardVideoCompleted = true;
                        }

                        @Override
                        public void onADClose() {
                            Log.i(TAG, "onADClose");
                            // The entry's rewardVideoAD is the one stored before loadAD, so its
                            // ECPM belongs to this ad.
                            AdParamsExtend adParams = adParamsHashMap.get(fxAdUnitId);
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("fxAdUnitId", fxAdUnitId);
                                boolean isOk = false;
                                // A reward is granted only if onVideoComplete ran after the last
                                // load or show began; closing early gives PLAYFAIL and false to
                                // the game.
                                if (rewardVideoCompleted) {
                                    Log.d(TAG, "广告关闭完成，请等待发放奖励" + "ecpm:" + adParams.rewardVideoAD.getECPM());
                                    adParams.state = EAdParamsExtend.PLAYSUCC;
                                    isOk = true;
                                    // The ad's ECPM is divided by 100 before tracking, so 1500 is
                                    // sent as 15.
                                    gravityEngineSDKInstance.trackAdShowEvent(
                                            "self", "",
                                            fxAdUnitId, "reward",
                                            "gdt", adParams.rewardVideoAD.getECPM() / 100);
                                } else {
                                    Log.d(TAG, "广告关闭完成，不满足发放奖励");
                                    adParams.state = EAdParamsExtend.PLAYFAIL;
                                }

                                // The game learns the outcome through this call on both paths.
                                ReflectionHelper.callJs("sdk.showRewardVideoAdCall", fxAdUnitId, isOk);
                            } catch (JSONException e) {
                                // A JSONException from building the object is rethrown unchecked.
                                throw new RuntimeException(e);
                            }
                        }

                        @Override
                        public void onError(AdError adError) {
                            Log.i(TAG, "onError, adError=" + String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
                            AdParamsExtend adParams = adParamsHashMap.get(fxAdUnitId);
                            // A failure during loading or playing changes state and is reported to
                            // the game; errors in other states are only logged.
                            if (adParams.state == EAdParamsExtend.LOADING) {
                                Log.d(TAG, "广告加载失败:" + fxAdUnitId);
                                adParams.state = EAdParamsExtend.LOADFAIL;
                                adParams.isAutoPlay = false;
                                ReflectionHelper.callJs("sdk.loadRewardVideoAdCall", fxAdUnitId, false);
                            } else if (adParams.state == EAdParamsExtend.PLAYING) {
                                adParams.state = EAdParamsExtend.PLAYFAIL;
                                ReflectionHelper.callJs("sdk.showRewardVideoAdCall", fxAdUnitId, false);
                            }
                        }
                    });
                    Log.d(TAG, "加载激励视频adParams.rewardVideoAD = rewardVideoAD");
                    // Stored before loadAD so that listener callbacks reading the entry find this
                    // ad.
                    adParams.rewardVideoAD = rewardVideoAD;
                    rewardVideoAD.loadAD();
                }
            }
        });
    }

    /**
     * Allows loading from NONE, LOADFAIL, LOADSUCC, PLAYFAIL and PLAYSUCC. For example, a unit
     * that closed with PLAYSUCC can be reloaded, while one in LOADING is refused.
     */
    private boolean isCanLoadVideo(EAdParamsExtend state) {
        return state != EAdParamsExtend.LOADING && state != EAdParamsExtend.PLAYING && state != EAdParamsExtend.DISABLED;
    }

    @Override
    public void loadRewaredVideoAds(String adId) {

    }

    @Override
    public int rewardVideoStatus(String fxAdUnitId) {
        AdParamsExtend adParams = adParamsHashMap.get(fxAdUnitId);
        if (adParams == null) {
            return EAdParamsExtend.NONE.getValue();
        } else {
            return adParams.state.getValue();
        }
    }



    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void setParams(String key, String value) {


    }
}
