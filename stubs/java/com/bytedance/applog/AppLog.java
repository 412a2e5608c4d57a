// Stand-in for the ByteDance AppLog SDK's AppLog: init and the user id. events records what
// it is told, GameReportHelper's events included.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {

    private static final String TAG = "AppLog";

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, InitConfig config) {
        record("init(" + config.getAppId() + ", " + config.getChannel() + ")");
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID(" + id + ")");
    }

    /** Stand-in's own: adds one line to events and the log. */
    public static void record(String event) {
        events.add(event);
        Log.d(TAG, event);
    }
}
