// Stand-in for the GDT user-action SDK's ActionUtils: register, login and purchase events,
// recorded in GDTAction.events.
package com.qq.gdt.action;

/**
 * Only records; unlike the GDT SDK, nothing is reported to a server.
 */
public class ActionUtils {

    public static void onRegister(String method, boolean success) {
        GDTAction.record("onRegister(" + method + ", " + success + ")");
    }

    public static void onLogin(String method, boolean success) {
        GDTAction.record("onLogin(" + method + ", " + success + ")");
    }

    public static void onPurchase(String category, String name, String orderId, int count,
                                  String payWay, String currency, int amount, boolean success) {
        GDTAction.record("onPurchase(" + category + ", " + name + ", " + orderId + ", " + count + ", "
                + payWay + ", " + currency + ", " + amount + ", " + success + ")");
    }
}
