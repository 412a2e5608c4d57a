/*
 * Base for the Robolectric tests. It starts an SdkServer before each test and, after each test,
 * replaces the SDK singletons and static flags so no state carries over. Its helpers act for the
 * user (granting permissions, clicking past the click guard) and for the script (calls in through
 * JsbBridge, messages read back out). Asynchronous work is awaited by running the main looper in a
 * loop, so results posted from request threads get delivered. launchGame builds on these to get
 * the game to the point where the init-success log has appeared.
 */
package com.belnoro.taptap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import app.ui.dialog.FloatBall;
import app.ui.dialog.SdkUtil;

import com.cocos.lib.JsbBridge;
import com.jalrazo.ReflectionHelper;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import sdk.state.SdkState;
import stubs.server.SdkServer;

/** Starts the app as Android would, on the SDK server stand-in, and plays the script's and user's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The helper's class name in slash-separated form, as the script passes it in a call's
     * className.
     */
    protected static final String HELPER = "com/belnoro/taptap/SdkHelperTaptap";
    protected SdkServer server;
    protected TaptapAppActivity game;
    protected final List<String[]> sent = new ArrayList<>();

    @Before
    public void startServer() {
        server = SdkServer.start();
        // Empties whatever the bridge sent before this test, so toScript only returns this test's
        // messages.
        JsbBridge.takeSent();
    }

    @After
    public void resetStatics() {
        // Every singleton and flag that a test can change is replaced here, so the next test
        // starts from fresh values.
        SdkState.instance = new SdkState();
        SLGameSDK.context = null;
        SLGameSDK.instance = new SLGameSDK();
        FloatBall.instance = null;
        FloatBall.isShowing = false;
        ReflectionHelper.clearStack();
        JsbBridge.takeSent();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Launches the game activity with permissions granted, agrees to the consent dialog and waits for init. */
    protected TaptapAppActivity launchGame() {
        // Permissions are granted before the activity is built. CoreStartTest shows that otherwise
        // the activity asks for them.
        grantPermissions();
        game = Robolectric.buildActivity(TaptapAppActivity.class).setup().get();
        // Agrees to the latest dialog, which is the consent dialog the activity shows on start.
        click(ShadowDialog.getLatestDialog().findViewById(com.syvador.game.slsdk.R.id.dialog_done));
        await(() -> logged("初始化成功"));
        return game;
    }

    /**
     * Searches every log entry captured so far, skipping entries with a null message. It is a
     * substring test, so a line logged earlier in the same test also counts.
     */
    protected boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks as a user would, past the SDK's rapid-click guard. */
    protected void click(View view) {
        // Zeroing the last click time makes the guard see a long gap, so back-to-back clicks from
        // tests are not dropped.
        SdkUtil.lastClickTime = 0;
        view.performClick();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void later(long millis) {
        // Moves the main looper's clock forward by millis and runs the tasks that become due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while requests answer on their threads. */
    protected void await(BooleanSupplier condition) {
        // The 15-second limit is wall-clock time, because requests are answered on real threads.
        // Each pass idles the looper, checks the condition, and then sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Hands the script's call to the app through the engine bridge. */
    protected void script(String className, String method, Object... args) {
        try {
            // The call arrives as two JSON strings: an object with className and method, and an
            // array of the arguments in order.
            JSONObject name = new JSONObject().put("className", className).put("method", method);
            JSONArray array = new JSONArray();
            for (Object arg : args) {
                array.put(arg);
            }
            // The looper is idled afterwards, so work the call posts runs before the caller checks
            // its results.
            JsbBridge.callFromScript(name.toString(), array.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** What the app sent to the script since the last call, as "name args". */
    protected List<String> toScript() {
        List<String> out = new ArrayList<>();
        for (String[] message : JsbBridge.takeSent()) {
            // For example, a callJs("sdk.remoteLog", "text", 3) comes out as sdk.remoteLog
            // ["text",3].
            out.add(message[0] + " " + message[1]);
        }
        return out;
    }

    /** Builds the activity the given one started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the most recent start intent off the activity. The class name check runs only when
        // the intent is not null, because of the short-circuit ||.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
