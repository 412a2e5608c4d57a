// Stand-in for the ByteDance AppLog SDK's game event helper: register and purchase events,
// recorded in AppLog.events.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        AppLog.record("onEventRegister(" + method + ", " + success + ")");
    }

    public static void onEventPurchase(String category, String name, String orderId, int count,
                                       String payWay, String currency, boolean success, int amount) {
        AppLog.record("onEventPurchase(" + category + ", " + name + ", " + orderId + ", " + count + ", "
                + payWay + ", " + currency + ", " + success + ", " + amount + ")");
    }
}
