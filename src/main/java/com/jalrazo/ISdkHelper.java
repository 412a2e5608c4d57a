/*
 * Defines the operations a platform SDK adapter gives the game: setup from an Activity, login and
 * account switching, payment, activity lifecycle forwarding, role and progress events, rewarded
 * video ads, and exit handling. Role, order, pay and event data arrive as JSON strings, so those
 * methods may throw JSONException while parsing them.
 */
package com.jalrazo;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;

public interface ISdkHelper {
    void initSDK(Activity activity);

    void login();

    void switchAcc();

    void logout();

    void pay(String roleInfoJson, String orderInfoJson) throws JSONException;

    void pushEvent(String eventJson) throws JSONException;

    void onResume();

    void onPause();

    void onStop();

    void onStart();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void setParams(String key, String value);

    void onNewIntent(Intent intent);

    void create_role(String roleInfoJson) throws JSONException;

    void entry_town(String roleInfoJson) throws JSONException;

    void lv_up(String roleInfoJson) throws JSONException;

    void vip_up(String roleInfoJson) throws JSONException;

    void offline(String roleInfoJson) throws JSONException;

    void pay_up(String roleInfoJson, String payInfoJson) throws JSONException;

    void unlockAchievementEvent(String achievementIdString) throws JSONException;

    void dropRole(String roleInfoJson) throws JSONException;

    void loadRewaredVideoAd(String adUnitId);

    void loadRewaredVideoAds(String adUnitId);

    int rewardVideoStatus(String adUnitId);

    void showRewaredVideoAd(String adUnitId);

    /**
     * Returns a boxed Boolean, so an implementation may return null as well as true or false.
     */
    Boolean exit();
}
