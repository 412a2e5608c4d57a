// Stand-in for the GDT ad SDK's reward video: one ad for one ad unit id. loadAD answers
// onADLoad then onVideoCached (or onError for an empty unit id); showAD plays the loaded ad
// through onADShow, onADExpose, onVideoComplete, onReward (with a fresh transId) and onADClose,
// and answers onError when nothing is loaded or the ad was already shown. How the user or the
// player ends the next show is set in nextEnding: closed before the end (no onVideoComplete, no
// onReward) or a playback error. Calls are recorded in GDTAdSdk.events.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {

    /** Stand-in's own error codes. */
    public static final int ERROR_NO_AD_UNIT = 1;
    public static final int ERROR_NOT_LOADED = 2;
    public static final int ERROR_ALREADY_SHOWN = 3;
    public static final int ERROR_PLAYBACK = 4;

    public enum Ending { COMPLETED, CLOSED_EARLY, PLAYBACK_ERROR }

    /** How the next showAD ends; it goes back to COMPLETED once used. */
    public static Ending nextEnding = Ending.COMPLETED;

    private final String adUnitId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;
    /** No bidding here, so the price is unknown. */
    private final int ecpm = -1;

    public RewardVideoAD(Context context, String adUnitId, RewardVideoADListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void loadAD() {
        GDTAdSdk.record("RewardVideoAD.loadAD(" + adUnitId + ")");
        if (adUnitId == null || adUnitId.isEmpty()) {
            listener.onError(new AdError(ERROR_NO_AD_UNIT, "ad unit id is empty"));
            return;
        }
        loaded = true;
        shown = false;
        listener.onADLoad();
        listener.onVideoCached();
    }

    public void showAD() {
        GDTAdSdk.record("RewardVideoAD.showAD(" + adUnitId + ")");
        if (!loaded) {
            listener.onError(new AdError(ERROR_NOT_LOADED, "ad is not loaded"));
            return;
        }
        if (shown) {
            listener.onError(new AdError(ERROR_ALREADY_SHOWN, "ad was already shown"));
            return;
        }
        shown = true;
        Ending ending = nextEnding;
        nextEnding = Ending.COMPLETED;
        listener.onADShow();
        listener.onADExpose();
        if (ending == Ending.PLAYBACK_ERROR) {
            listener.onError(new AdError(ERROR_PLAYBACK, "playback failed"));
            return;
        }
        if (ending == Ending.COMPLETED) {
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            String transId = UUID.randomUUID().toString();
            reward.put("transId", transId);
            GDTAdSdk.record("RewardVideoAD.reward(" + adUnitId + ", " + transId + ")");
            listener.onReward(reward);
        }
        listener.onADClose();
    }

    public int getECPM() {
        return ecpm;
    }
}
