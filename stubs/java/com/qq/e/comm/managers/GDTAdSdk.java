// Stand-in for the GDT ad SDK's GDTAdSdk: initWithoutStart keeps the app id, start answers its
// listener (failure if initWithoutStart never ran). events records what the ad SDK is told,
// including the reward video calls (see com.qq.e.ads.rewardvideo.RewardVideoAD).
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAdSdk {

    private static final String TAG = "GDTAdSdk";

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static String appId;

    public static void initWithoutStart(Context context, String gdtAppId) {
        synchronized (GDTAdSdk.class) {
            appId = gdtAppId;
        }
        record("initWithoutStart(" + gdtAppId + ")");
    }

    public static void start(OnStartListener listener) {
        String id;
        synchronized (GDTAdSdk.class) {
            id = appId;
        }
        record("start(" + id + ")");
        if (id == null) {
            listener.onStartFailed(new IllegalStateException("initWithoutStart was not called"));
        } else {
            listener.onStartSuccess();
        }
    }

    /** Stand-in's own: adds one line to events and the log. */
    public static void record(String event) {
        events.add(event);
        Log.d(TAG, event);
    }
}
