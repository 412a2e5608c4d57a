package com.belnoro.taptap;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.ui.dialog.FloatBall;

import cn.belnoro.android.GravityEngineSDK;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;
import com.kwai.monitor.log.TurboAgent;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.gdt.action.GDTAction;
import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.Activity.SLPayActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The game started and, through the login screen's quick register, a child account in game. */
public abstract class InGameBase extends AppTestBase {
    protected static final String ROLE = "{\"serverIDStr\":\"s9\",\"serverName\":\"S9\",\"gameRoleID\":\"r1\","
            + "\"gameRoleName\":\"Hero\",\"gameRoleLevelStr\":\"7\",\"vipLevelStr\":\"2\"}";
    protected final List<String> seen = new ArrayList<>();

    @Before
    public void clearRecorders() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's wall clock (android.text.format.Time)
        for (List<String> l : List.of(GDTAction.events, AppLog.events, BaiduAction.events, TurboAgent.events,
                GravityEngineSDK.events, GDTAdSdk.events)) {
            l.clear();
        }
    }

    /** Everything the app sent to the script so far. */
    protected List<String> seen() {
        seen.addAll(toScript());
        return seen;
    }

    protected boolean seen(String text) {
        return seen().stream().anyMatch(s -> s.contains(text));
    }

    protected long logs(String prefix) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg != null && l.msg.startsWith(prefix)).count();
    }

    protected int count(String path) {
        return (int) server.requests.stream().filter(r -> r.optString("path").contains(path)).count();
    }

    /** Quick-registers an account on the login screen; its single child logs in. Returns the account name. */
    protected String loginChild() {
        if (game == null) {
            launchGame();
        }
        script(HELPER, "login", "sdk");
        SLLoginActivity login = next(game, SLLoginActivity.class);
        await(() -> login.quickAccountText.getText().length() > 0);
        String name = login.quickAccountText.getText().toString();
        click(login.agreeLayout);
        click(login.loginButton);
        await(() -> seen("sdk.login_call"));
        return name;
    }

    /** Taps the float ball once it is on screen. */
    protected void tapFloatBall() {
        later(300);
        FloatBall b = FloatBall.instance;
        FloatBall.SnapTask before = b.snapTask;
        View ball = b.floatView;
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        if (b.snapTask != before) { // the ball's snap runs on a timer thread: let it end within this test
            await(() -> b.layoutParams.x == b.snapTask.targetX);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
    }

    /** The intent `from` started last, unbuilt. */
    protected Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    protected String order(String id, String amount) {
        return "{\"orderid\":\"" + id + "\",\"goodsID\":\"g1\",\"goodsName\":\"Gems\",\"amount2Str\":\"" + amount + "\"}";
    }

    /** Waits for a start of the given screen, passing over other starts; returns its intent. */
    protected Intent awaitStart(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent i = shadowOf(game).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The game pays; returns the pay screen the SDK opened. */
    protected ActivityController<SLPayActivity> pay(String orderId, String amount) {
        script(HELPER, "pay", "sdk", ROLE, order(orderId, amount));
        return Robolectric.buildActivity(SLPayActivity.class, awaitStart(SLPayActivity.class)).setup();
    }

    /** The pay link is followed and the user comes back, the order paid by type (1 WeChat, 2 Alipay) or not (0). */
    protected void backFromPay(ActivityController<SLPayActivity> pay, int type) throws Exception {
        SLPayActivity p = pay.get();
        if (type > 0) {
            server.orders.get(p.orderSn).put("paystatus", "1").put("type", type);
        }
        shadowOf(p.webView).getWebViewClient().shouldOverrideUrlLoading(p.webView, "weixin://wap/pay?order_sn=" + p.orderSn);
        pay.pause().resume();
    }
}
