/*
 * Exercises the pay flow from the game's pay call to the cashier WebView. pay() places an order on
 * the test server and yields the SLPayActivity controller. follow() asks that activity's
 * WebViewClient whether it takes over a URL, which is how pay-app schemes, other links and missing
 * apps are tested. payRefused() sends a pay call that must fail. Counts of requests to
 * /order/getUrl and /order/status show when the server is or is not asked, including the
 * order-status retries after coming back from a pay app.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebViewClient;

import app.ui.dialog.JsBridge;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.Activity.SLPayActivity;
import com.syvador.game.slsdk.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sdk.state.SdkState;
import stubs.server.SdkServer;

public class PayTest extends InGameBase {

    private static boolean follow(SLPayActivity p, String url) {
        // Returns true when the client handles the URL itself instead of letting the WebView load
        // it; every URL these tests pass gives true.
        WebViewClient client = shadowOf(p.webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(p.webView, url);
    }

    private void payRefused(String message) {
        // Waits for both a remote log and the given message, then requires pay_failed. Clearing
        // seen afterwards keeps one refusal's messages from satisfying the next check.
        script(HELPER, "pay", "sdk", ROLE, order("o-x", "6"));
        await(() -> seen("sdk.remoteLog") && seen(message));
        assertTrue(seen("pay_failed"));
        seen.clear();
    }

    @Test
    public void payPlacesTheOrderOpensTheCashierAndTellsTheGame() throws Exception {
        loginChild();
        SLPayActivity p = pay("o-13", "6.5").get();
        JSONObject order = server.orders.get(p.orderSn);
        assertEquals("https://appsdk.gamesdk.example/pay/cashier?order_sn=" + p.orderSn, shadowOf(p.webView).getLastLoadedUrl());
        // The amount string 6.5 arrives as 650, so the order amount is in cents.
        assertEquals(650, order.getInt("amount"));
        assertEquals("o-13 r1 Hero s9 g1 Gems android", String.join(" ", order.getString("orderid"), order.getString("roleid"),
                order.getString("rolename"), order.getString("serverid"), order.getString("productid"),
                order.getString("productname"), order.getString("os")));
        assertEquals(SdkState.instance.cpId, order.getString("userid"));
        assertTrue(seen("sdk.pay_call []"));
    }

    @Test
    public void payOrderRefusesWithoutLoginRealNameOrChild() throws Exception {
        launchGame();
        // This order-request count must be unchanged after all three refusals, so each refusal
        // happens before the server is asked for a pay URL.
        int orders = count("/order/getUrl");
        payRefused("用户未登录");

        String name = loginChild();
        // Forces the real-name refusal; it is reset at once so the next step fails only for a
        // missing child.
        SdkState.instance.constRealName = true;
        payRefused("尚未实名认证");
        SdkState.instance.constRealName = false;

        SdkServer.Child second = new SdkServer.Child();
        // A second child under the same account; the id is varied by nanoTime so it differs
        // between runs.
        second.userid = String.valueOf(900000000 + (System.nanoTime() % 99999999));
        second.username = "c" + second.userid;
        second.nickname = "小号2";
        second.owner = server.accounts.get(name);
        second.owner.children.add(second);
        // Logging out and back in shows the login screen prefilled with the last account. Entering
        // the password lands on SLAccountActivity with no child logged in, so the next pay is
        // refused for a missing child.
        script(HELPER, "logout", "sdk");
        script(HELPER, "login", "sdk");
        SLLoginActivity login = next(game, SLLoginActivity.class);
        assertEquals(name, login.pwdAccountText.getText().toString());
        login.pwdPwdText.setText(second.owner.password);
        click(login.agreeLayout);
        click(login.loginButton);
        awaitStart(SLAccountActivity.class);
        payRefused("小号未登录");
        assertEquals(orders, count("/order/getUrl"));
    }

    @Test
    public void refusedOrMalformedOrderReachesTheGameAsFailure() {
        loginChild();
        int orders = count("/order/getUrl");
        // An amount of 0 makes the pay-URL request fail: exactly one request is made and the game
        // hears pay_failed.
        script(HELPER, "pay", "sdk", ROLE, order("o-0", "0"));
        await(() -> seen("获取支付地址失败"));
        assertTrue(seen("pay_failed"));
        assertEquals(orders + 1, count("/order/getUrl"));
        // JSON lacking the fields the pay call needs fails inside the reflective call, which
        // surfaces as InvocationTargetException. No request is made and no activity is started.
        script(HELPER, "pay", "sdk", ROLE, "{\"orderid\":\"o-1\",\"amount2Str\":\"6\"}");
        assertTrue(seen("InvocationTargetException"));
        assertEquals(orders + 1, count("/order/getUrl"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payLinksOpenTheirAppOnceOtherLinksLoadWithReferer() {
        loginChild();
        SLPayActivity p = pay("o-2", "1").get();
        String wx = "weixin://wap/pay?order_sn=" + p.orderSn;
        // A weixin link is opened as an ACTION_VIEW intent and sets returnedFromPay. A later
        // alipays link starts nothing, so a pay app is opened once per pay page.
        assertTrue(follow(p, wx));
        Intent intent = started(p);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(wx, intent.getDataString());
        assertTrue(p.returnedFromPay);
        assertTrue(follow(p, "alipays://platformapi/startapp?order_sn=" + p.orderSn));
        assertNull(shadowOf(p).getNextStartedActivity());

        String next = "https://appsdk.gamesdk.example/pay/next";
        // Other links are loaded in the WebView itself, with the cashier URL sent as Referer.
        assertTrue(follow(p, next));
        assertEquals(next, shadowOf(p.webView).getLastLoadedUrl());
        assertEquals(p.payUrl, shadowOf(p.webView).getLastAdditionalHttpHeaders().get("Referer"));

        ((JsBridge) shadowOf(p.webView).getJavascriptInterface("jsObject")).closePayW();
        assertTrue(p.isFinishing());
    }

    @Test
    public void missingPayAppOffersInstallOrCancel() {
        loginChild();
        SLPayActivity p = pay("o-3", "1").get();
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // weixin link finds no app and the install-or-cancel dialog appears. Cancel finishes the
        // pay page.
        shadowOf(app()).checkActivities(true);
        assertTrue(follow(p, "weixin://wap/pay?order_sn=" + p.orderSn));
        assertEquals("未检测到微信客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(p.isFinishing());

        SLPayActivity q = pay("o-4", "1").get();
        assertTrue(follow(q, "alipays://platformapi/startapp?order_sn=" + q.orderSn));
        // Checking is turned off before the install button is clicked, so the download-page intent
        // can start and be recorded.
        shadowOf(app()).checkActivities(false);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.mg_dialog_PositiveButton));
        assertEquals("https://d.alipay.com", started(q).getDataString());
        assertTrue(q.isFinishing());
    }

    @Test
    public void backFromPayingQueriesTheOrderRetryingFailuresFiveTimes() throws Exception {
        loginChild();
        int queries = count("/order/status");
        // With third-party reporting off, coming back finishes the page and logs that the
        // reporting switch is off.
        SdkState.instance.gdtEnabled = false;
        ActivityController<SLPayActivity> quiet = pay("o-5", "1");
        backFromPay(quiet, 1);
        assertTrue(quiet.get().isFinishing());
        assertTrue(logged("没有开启第三方平台上报开关"));

        SdkState.instance.gdtEnabled = true;
        ActivityController<SLPayActivity> pay = pay("o-6", "1");
        // Removing the order makes every status query fail. One first query plus five retries
        // gives six.
        server.orders.remove(pay.get().orderSn);
        backFromPay(pay, 0);
        await(() -> {
            // Moves the clock on a second at each poll so delayed retries can fall due.
            later(1000);
            return count("/order/status") == queries + 6;
        });
        // After the sixth query, further real waiting and ten more seconds of clock must add no
        // query, so retries stop at five.
        Thread.sleep(500);
        later(10000);
        Thread.sleep(500);
        assertEquals(queries + 6, count("/order/status"));
    }
}
