/*
 * Checks SDK rules that don't need a logged-in game. These cover how the master user id is
 * answered, how the SL screens behave, the web view's scroll, request signing, and how postRequest
 * failures reach the caller. The ok and failed lists collect what the shared collect callback
 * receives, so each test can check the order and content of replies afterwards. The postRequest
 * case combines a local JDK HttpServer that gives malformed or failing replies with the SdkServer,
 * so both transport errors and server refusals are covered.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.LayoutInflater;

import app.account.AccountManager;
import app.account.HttpRequest;
import app.account.SetDataCallback;
import app.sdk.SdkHelper;

import com.qq.gdt.action.GDTAction;
import com.sun.net.httpserver.HttpServer;
import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;
import com.syvador.game.slsdk.utils.SLWebView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import sdk.state.SdkState;
import stubs.server.SdkServer;

public class CoreRulesTest extends AppTestBase {
    /**
     * The callback appends to these lists in arrival order; assertions index into them by call
     * order.
     */
    private final List<JSONObject> ok = new ArrayList<>();
    private final List<JSONObject> failed = new ArrayList<>();
    private final SLResponseCallback collect = new SLResponseCallback() {
        @Override
        public void success(JSONObject o) {
            ok.add(o);
        }

        @Override
        public void failure(JSONObject o) {
            failed.add(o);
        }
    };

    @Test
    public void masterUserIdGivesTheUserIdOrNothingWhenHidden() throws Exception {
        SdkState.instance.user.setUserid("100001");
        SLGameSDK.instance.masterUserId(collect);
        // Once hideMasterId is set, the second reply still succeeds with code "0" but has an empty
        // message.
        SdkState.instance.hideMasterId = true;
        SLGameSDK.instance.masterUserId(collect);
        assertEquals("{\"code\":\"0\",\"message\":\"100001\"}", ok.get(0).toString());
        assertEquals("{\"code\":\"0\",\"message\":\"\"}", ok.get(1).toString());
        assertTrue(failed.isEmpty());
    }

    @Test
    public void slScreensBlockBackAndLogStartAppOnResumeWhenGdtIsOn() {
        launchGame();
        // GDT is turned off while the login screen is created, which shows that creating it alone
        // logs nothing.
        SdkState.instance.gdtEnabled = false;
        GDTAction.events.clear();
        script(HELPER, "login", "sdk");
        ActivityController<SLLoginActivity> login = Robolectric.buildActivity(SLLoginActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        assertTrue(GDTAction.events.isEmpty());
        SdkState.instance.gdtEnabled = true;
        // Turning GDT on and then passing through pause and resume logs one START_APP event. The
        // flag is read on resume, not at creation.
        login.pause().resume();
        assertEquals(1, GDTAction.events.size());
        assertTrue(GDTAction.events.get(0).startsWith("logAction(START_APP)"));

        // The back key's down and up events both return false, and the login screen stays open.
        assertFalse(login.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(login.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(login.get().isFinishing());
    }

    @Test
    public void slWebViewPinsHorizontalScrollToZero() {
        SLWebView web = LayoutInflater.from(app()).inflate(R.layout.activity_pay, null).findViewById(R.id.pay_order_webView);
        // Horizontal scroll is pinned to 0 and vertical scroll is kept, so (120, 300) becomes (0,
        // 300).
        web.scrollTo(120, 300);
        assertEquals(0, web.getScrollX());
        assertEquals(300, web.getScrollY());
    }

    @Test
    public void signParamsAgreesWithTheServerOverSortedPairsAndKey() {
        Map<String, Object> params = new HashMap<>();
        params.put("zeta", "last");
        params.put("amount", 6);
        params.put("name", "张 三&x=1");
        // The "sign" and null-valued entries are not part of the signature; asSent holds only the
        // other three. It is sorted by key, and every value is a string, so 6 becomes "6".
        params.put("sign", "stale");
        params.put("skipped", null);
        Map<String, String> asSent = new TreeMap<>();
        asSent.put("zeta", "last");
        asSent.put("amount", "6");
        asSent.put("name", "张 三&x=1");
        String sign = SdkHelper.signParams(params, SdkServer.APP_KEY);
        assertEquals(SdkServer.sign(asSent), sign);
        // The signature is 32 lowercase hex characters, and a different key produces a different
        // signature.
        assertTrue(sign.matches("[0-9a-f]{32}"));
        assertNotEquals(sign, SdkHelper.signParams(params, "other_key"));
    }

    @Test
    public void postRequestFailuresReachTheWrapperWithTheirCode() throws Exception {
        game = Robolectric.buildActivity(TaptapAppActivity.class).setup().get();
        Map<String, Object[]> replies = new HashMap<>();
        replies.put("/nocode", new Object[] {200, "{\"message\":\"x\"}"});
        replies.put("/notjson", new Object[] {200, "<html>busy</html>"});
        replies.put("/nodata", new Object[] {200, "{\"code\":0}"});
        replies.put("/down", new Object[] {500, "{\"code\":0,\"data\":{}}"});
        // Binding to loopback port 0 gets a free port. Each path's reply is an HTTP status and
        // body chosen from replies.
        HttpServer local = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        local.createContext("/", ex -> {
            Object[] r = replies.get(ex.getRequestURI().getPath());
            byte[] body = ((String) r[1]).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders((Integer) r[0], body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        local.start();
        try {
            String base = "http://127.0.0.1:" + local.getAddress().getPort();
            String[] urls = {base + "/nocode", base + "/notjson", base + "/nodata", base + "/down",
                    "https://appsdk.example/apiv3/app/nothing"};
            for (String url : urls) {
                // Each request waits for its own failure before the next one starts, so failed
                // keeps the same order as urls.
                int before = failed.size();
                HashMap<String, Object> params = new HashMap<>();
                params.put("name", "张 三&x=1");
                params.put("none", null);
                HttpRequest.instance.postRequest(params, url, new SetDataCallback(AccountManager.instance, collect));
                await(() -> failed.size() > before);
            }
        } finally {
            local.stop(0);
        }
        assertTrue(ok.isEmpty());
        List<String> codes = new ArrayList<>();
        for (JSONObject f : failed) {
            codes.add(f.getString("code"));
        }
        // The four local replies (no code, not JSON, no data, HTTP 500) each fail with code "-1".
        // The last request goes to the SdkServer, whose reply reaches the callback with code
        // "1404".
        assertEquals(Arrays.asList("-1", "-1", "-1", "-1", "1404"), codes);
        assertTrue(failed.get(0).getString("message").contains("code"));
        assertTrue(failed.get(2).getString("message").contains("data"));
        assertEquals("请求响应失败", failed.get(3).getString("message"));
        // The request as the server received it: channelid, extra_data and time are added, the
        // null entry is dropped, and name arrives with its spaces and & unchanged.
        JSONObject sent = server.lastRequest("/apiv3/app/nothing");
        assertEquals("1001", sent.getString("channelid"));
        assertEquals("张 三&x=1", sent.getString("name"));
        assertFalse(sent.has("none"));
        assertTrue(sent.has("extra_data") && sent.has("time"));
    }
}
