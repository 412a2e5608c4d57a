/*
 * Checks that registration and purchases are reported to the four ad platforms, and when purchase
 * reports are held back. Most cases start from allPlatforms, which launches the game and switches
 * on all four platforms in the shared SdkState. payBack then drives a payment to its callback and
 * waits for it. The tests read each platform class's static events list. The recorded strings show
 * the unit each platform gets for an amount: "19.99" becomes 19 for AppLog, and 1999 for GDT and
 * Baidu.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.kwai.monitor.log.TurboAgent;
import com.qq.gdt.action.GDTAction;
import com.syvador.game.slsdk.Activity.SLPayActivity;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import sdk.state.SdkState;

public class AdReportTest extends InGameBase {

    /**
     * Matches on a prefix, because GDT entries end with a " user=<id>" suffix that callers may
     * leave off. The check runs while holding the list's monitor.
     */
    private static boolean has(List<String> events, String prefix) {
        synchronized (events) {
            return events.stream().anyMatch(e -> e.startsWith(prefix));
        }
    }

    private void allPlatforms() {
        launchGame();
        SdkState s = SdkState.instance;
        // The flags are set after launchGame returns, so they hold for the login and payments that
        // follow.
        s.toutiaoEnabled = s.gdtEnabled = s.baiduEnabled = s.kuaishouEnabled = true;
    }

    /** Pays amount, comes back with the order paid by Alipay (or unpaid) and waits for its status. */
    private String payBack(String amount, boolean paid) throws Exception {
        // Counts the completion log lines seen so far, so the wait below needs exactly one new
        // line rather than any earlier one.
        long handled = logs("支付回调 - 完成");
        ActivityController<SLPayActivity> pay = pay("o-" + amount, amount);
        // Return code 2 is Alipay and 0 leaves the order unpaid. The first test uses 1, and its
        // events record "wechat".
        backFromPay(pay, paid ? 2 : 0);
        await(() -> logs("支付回调 - 完成") == handled + 1);
        return pay.get().orderSn;
    }

    private void clearEvents() {
        // Empties all four recorders, so later isEmpty checks see only events from this point on.
        for (List<String> l : List.of(GDTAction.events, AppLog.events, BaiduAction.events, TurboAgent.events)) {
            l.clear();
        }
    }

    @Test
    public void registerAndPurchaseReachEveryEnabledPlatform() throws Exception {
        allPlatforms();
        loginChild();
        String user = SdkState.instance.user.getUserid();
        assertTrue(AppLog.events.containsAll(List.of("setUserUniqueID(" + user + ")", "onEventRegister(phone, true)")));
        assertTrue(GDTAction.events.contains("onRegister(phone, true) user=" + user));
        assertTrue(BaiduAction.events.contains("logAction(REGISTER)"));
        assertTrue(TurboAgent.events.contains("onRegister()"));

        ActivityController<SLPayActivity> pay = pay("o-23", "19.99");
        String sn = pay.get().orderSn;
        backFromPay(pay, 1);
        // Waits for the Kuaishou purchase event before checking the other three platforms.
        await(() -> TurboAgent.events.contains("onPay(19.99)"));
        // The same "19.99" order is recorded as 19 here, as 1999 for GDT below, and as
        // purchase_money 1999 for Baidu.
        assertTrue(AppLog.events.contains("onEventPurchase(gift, Gems, " + sn + ", 1, wechat, ¥, true, 19)"));
        assertTrue(GDTAction.events.contains("onPurchase(gift, Gems, " + sn + ", 1, wechat, CNY, 1999, true) user=" + user));
        assertTrue(BaiduAction.events.contains("logAction(PURCHASE, {\"purchase_money\":1999})"));
    }

    @Test
    public void purchasesOfEarlierAccountsNeedReportAllDaysExceptKuaishou() throws Exception {
        allPlatforms();
        String name = loginChild();
        clearEvents();
        payBack("3", false);
        // An unpaid order ("3") must not report any purchase.
        assertTrue(GDTAction.events.stream().noneMatch(e -> e.startsWith("onPurchase")));
        assertTrue(TurboAgent.events.isEmpty());

        // Rewrites the stored registration record so this account appears to have registered
        // yesterday at 10:00. commit() writes it before the next payment is made.
        game.getSharedPreferences("USER_REG_INFO", Context.MODE_PRIVATE).edit().putString("USER_REG_INFO",
                "[{\"username\":\"" + name + "\",\"timelong\":\"" + LocalDate.now().minusDays(1) + " 10:00:00\"}]").commit();
        payBack("4", true);
        assertTrue(GDTAction.events.stream().noneMatch(e -> e.startsWith("onPurchase")));
        // Once the account dates from an earlier day, a paid order reaches none of the platforms.
        assertTrue(AppLog.events.isEmpty() && BaiduAction.events.isEmpty() && TurboAgent.events.isEmpty());

        // With reportAllDays on, the same earlier-day account is reported again. Amount "5" shows
        // up as 5 for AppLog and as 500 for GDT and Baidu, while Kuaishou still gets nothing.
        SdkState.instance.reportAllDays = true;
        String sn = payBack("5", true);
        assertTrue(has(AppLog.events, "onEventPurchase(gift, Gems, " + sn + ", 1, alipay, ¥, true, 5)"));
        assertTrue(has(GDTAction.events, "onPurchase(gift, Gems, " + sn + ", 1, alipay, CNY, 500, true)"));
        assertTrue(BaiduAction.events.contains("logAction(PURCHASE, {\"purchase_money\":500})"));
        assertTrue(TurboAgent.events.isEmpty());
    }
}
