package com.jalrazo;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;

public interface ISdkHelper {
    void initSDK(Activity activity);

    void login();

    void switchAcc();

    void logout();

    void pay(String description, String sJsCallbackId) throws JSONException;

    void pushEvent(String description) throws JSONException;

    void onResume();

    void onPause();

    void onStop();

    void onStart();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();

    void setParams(String account, String token);

    void onNewIntent(Intent intent);

    void create_role(String description) throws JSONException;

    void entry_town(String description) throws JSONException;

    void lv_up(String description) throws JSONException;

    void vip_up(String description) throws JSONException;

    void offline(String description) throws JSONException;

    void pay_up(String description, String productId) throws JSONException;

    void unlockAchievementEvent(String description) throws JSONException;

    void dropRole(String description) throws JSONException;

    void loadRewaredVideoAd(String description);

    void loadRewaredVideoAds(String description);

    int rewardVideoStatus(String description);

    void showRewaredVideoAd(String description);

    Boolean exit();
}
