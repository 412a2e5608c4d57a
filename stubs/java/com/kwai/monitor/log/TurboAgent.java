// Stand-in for the Kuaishou conversion-tracking SDK's TurboAgent: init, register and pay
// events. events records what it is told.
package com.kwai.monitor.log;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TurboAgent {

    private static final String TAG = "TurboAgent";

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context, String appId, String appName) {
        record("init(" + appId + ", " + appName + ")");
    }

    public static void onRegister() {
        record("onRegister()");
    }

    public static void onPay(double amount) {
        record("onPay(" + amount + ")");
    }

    private static void record(String event) {
        events.add(event);
        Log.d(TAG, event);
    }
}
