/*
 * Checks the rewarded-video calls the game makes through the helper script: load, show and the
 * status query. The SDK's answers to the game are recorded in seen and counted by calls(), while
 * the ad network and analytics libraries record their own events. status() reads the ret code of
 * the latest answer. Tests cover show without a prior load, load then show, endings set through
 * RewardVideoAD.nextEnding that give no reward, and a load following a show.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.belnoro.android.GravityEngineSDK;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RewardVideoTest extends InGameBase {

    private int status(String unit) throws Exception {
        script(HELPER, "rewardVideoStatus", "sdk", unit);
        List<String> all = seen();
        // The last seen entry is the status answer: a name, a space, then a JSON array whose first
        // element is itself a JSON string holding ret.
        String last = all.get(all.size() - 1);
        return new JSONObject(new JSONArray(last.substring(last.indexOf(' ') + 1)).getString(0)).getInt("ret");
    }

    private long calls(String call) {
        // Counts exact matches, so the same unit with true and with false are counted apart.
        return seen().stream().filter(s -> s.equals(call)).count();
    }

    @Test
    public void showLoadsPlaysAndRewardsACompletedVideo() throws Exception {
        loginChild();
        script(HELPER, "showRewaredVideoAd", "sdk", "u1");
        // Show without a prior load first loads and then shows, each answered once with true.
        // Status becomes 23, and the show is tracked for unit u1 with ecpm 0.
        assertEquals(1, calls("sdk.showRewardVideoAdCall [\"u1\",true]"));
        assertEquals(1, calls("sdk.loadRewardVideoAdCall [\"u1\",true]"));
        assertEquals(23, status("u1"));
        assertTrue(GDTAdSdk.events.contains("RewardVideoAD.showAD(u1)"));
        assertTrue(GravityEngineSDK.events.toString(), GravityEngineSDK.events.stream()
                .anyMatch(e -> e.startsWith("trackAdShowEvent(self, , u1, reward, gdt, 0)")));
    }

    @Test
    public void loadReportsItsStateAndShowPlaysTheLoadedAd() throws Exception {
        loginChild();
        // A unit never used reports 0.
        assertEquals(0, status("never"));
        script(HELPER, "loadRewaredVideoAd", "sdk", "");
        // An empty unit loads with false and reports 12; a named unit loads with true and reports
        // 13 without being shown.
        assertEquals(1, calls("sdk.loadRewardVideoAdCall [\"\",false]"));
        assertEquals(12, status(""));

        script(HELPER, "loadRewaredVideoAd", "sdk", "u2");
        assertEquals(1, calls("sdk.loadRewardVideoAdCall [\"u2\",true]"));
        assertEquals(13, status("u2"));
        assertEquals(0, calls("sdk.showRewardVideoAdCall [\"u2\",true]"));
        script(HELPER, "showRewaredVideoAd", "sdk", "u2");
        assertEquals(1, calls("sdk.showRewardVideoAdCall [\"u2\",true]"));
        // Showing a loaded ad plays it without a second loadAD.
        assertEquals(1, GDTAdSdk.events.stream().filter(e -> e.equals("RewardVideoAD.loadAD(u2)")).count());
        assertEquals(23, status("u2"));
    }

    @Test
    public void anEarlyCloseOrAPlaybackErrorRewardsNothing() throws Exception {
        loginChild();
        script(HELPER, "loadRewaredVideoAd", "sdk", "u4");
        script(HELPER, "loadRewaredVideoAd", "sdk", "u5");
        script(HELPER, "showRewaredVideoAd", "sdk", "u4");
        assertEquals(1, calls("sdk.showRewardVideoAdCall [\"u4\",true]"));
        // nextEnding is set before a show, so that play ends early; the show callback then carries
        // false and the status is 22.
        RewardVideoAD.nextEnding = RewardVideoAD.Ending.CLOSED_EARLY;
        script(HELPER, "showRewaredVideoAd", "sdk", "u5");
        assertEquals(1, calls("sdk.showRewardVideoAdCall [\"u5\",false]"));
        assertEquals(22, status("u5"));

        script(HELPER, "loadRewaredVideoAd", "sdk", "u5");
        RewardVideoAD.nextEnding = RewardVideoAD.Ending.PLAYBACK_ERROR;
        script(HELPER, "showRewaredVideoAd", "sdk", "u5");
        assertEquals(2, calls("sdk.showRewardVideoAdCall [\"u5\",false]"));
        assertEquals(22, status("u5"));
        script(HELPER, "loadRewaredVideoAd", "sdk", "u5");
        // Loading again after a failed play brings the unit back to 13.
        assertEquals(13, status("u5"));
    }

    @Test
    public void aLoadAfterAShowOnlyPreparesTheNextAd() throws Exception {
        loginChild();
        script(HELPER, "showRewaredVideoAd", "sdk", "u3");
        script(HELPER, "loadRewaredVideoAd", "sdk", "u3");
        // The load count is two, one inside the earlier show and one now; the new load only
        // prepares the next ad and does not show it.
        assertEquals(2, calls("sdk.loadRewardVideoAdCall [\"u3\",true]"));
        assertEquals(1, calls("sdk.showRewardVideoAdCall [\"u3\",true]"));
        assertEquals(13, status("u3"));
    }
}
