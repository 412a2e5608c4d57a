// Stand-in for the Baidu conversion-tracking SDK's BaiduAction: settings, init, permission
// result, privacy status and named actions. events records every call; setPrintLog turns the
// android.util.Log lines on or off.
package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaiduAction {

    private static final String TAG = "BaiduAction";

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static volatile boolean printLog;

    public static void enableClip(boolean enable) {
        record("enableClip(" + enable + ")");
    }

    public static void setPrintLog(boolean print) {
        printLog = print;
        record("setPrintLog(" + print + ")");
    }

    public static void init(Context context, long appId, String appKey) {
        record("init(" + appId + ")");
    }

    public static void setActivateInterval(Context context, int days) {
        record("setActivateInterval(" + days + ")");
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult(" + requestCode + ", " + Arrays.toString(permissions) + ", "
                + Arrays.toString(grantResults) + ")");
    }

    public static void setPrivacyStatus(int status) {
        record("setPrivacyStatus(" + status + ")");
    }

    /**
     * Only adds a line to events; unlike the Baidu SDK, which reports actions to its servers,
     * nothing is sent anywhere, and init ignores its context and appKey.
     */
    public static void logAction(String action) {
        record("logAction(" + action + ")");
    }

    public static void logAction(String action, JSONObject params) {
        record("logAction(" + action + ", " + params + ")");
    }

    private static void record(String event) {
        events.add(event);
        if (printLog) {
            Log.d(TAG, event);
        }
    }
}
