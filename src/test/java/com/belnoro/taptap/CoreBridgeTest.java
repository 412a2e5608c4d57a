/*
 * Tests the JSON call bridge between the script and ReflectionHelper. Each script call gets
 * exactly one native_call_return message back. On success the reply is {"isSuc":true} plus "ret"
 * when there is a value; on failure it is {"msg":...} holding the exception name. The tests cover
 * static calls, helper routing and error replies. They also cover an object stack, which reads and
 * method calls can push onto and later calls can refer to. Callbacks to the script are sent only
 * after the script's first call. AppMgr results come back as JSON arrays built from the
 * Robolectric package and activity managers.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.jalrazo.ReflectionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import sdk.core.common.base.tools.SdkStyle;
import sdk.state.SdkState;

public class CoreBridgeTest extends AppTestBase {
    /**
     * ReflectionHelper's class name in the slash-separated form the script uses.
     */
    private static final String RH = "com/jalrazo/ReflectionHelper";

    @Before
    public void startGame() {
        // The consent dialog is left unanswered. toScript then drains what startup sent, so each
        // call sees only its own reply.
        game = Robolectric.buildActivity(TaptapAppActivity.class).setup().get();
        toScript();
    }

    /** The script's call and the native_call_return it gets. */
    private JSONObject call(String className, String method, Object... args) throws Exception {
        script(className, method, args);
        // The reply is read directly from the bridge instead of through toScript, so it is
        // consumed here.
        List<String[]> sent = com.cocos.lib.JsbBridge.takeSent();
        assertEquals(1, sent.size());
        assertEquals("native_call_return", sent.get(0)[0]);
        // The message's args are a JSON array whose first element is the reply, encoded as a JSON
        // string, so it is parsed twice.
        return new JSONObject(new JSONArray(sent.get(0)[1]).getString(0));
    }

    @Test
    public void scriptCallsStaticMethodsAndRoutesSdkCallsToTheHelper() throws Exception {
        assertEquals("{\"isSuc\":true,\"ret\":0}", call(RH, "getStackSize").toString());
        assertEquals("{\"isSuc\":true}", call(RH, "clearStack").toString());
        assertEquals("{\"isSuc\":true,\"ret\":0}", call(HELPER, "rewardVideoStatus", "sdk", "unit-1").toString());
        assertEquals(false, call(HELPER, "exit", "sdk").get("ret"));
        String exists = new JSONObject().put("className", "com/jalrazo/AppMgr").put("method", "getInstalledApps").toString();
        // onAnyStaticMethodIsExist takes one JSON string naming a class and a method, and answers
        // true or false.
        assertEquals(true, call(RH, "onAnyStaticMethodIsExist", exists).get("ret"));
        String missing = new JSONObject().put("className", "com/jalrazo/AppMgr").put("method", "nope").toString();
        assertEquals(false, call(RH, "onAnyStaticMethodIsExist", missing).get("ret"));
    }

    @Test
    public void scriptCallErrorsComeBackAsMessages() throws Exception {
        assertEquals("{\"msg\":\"NoSuchMethodException\"}", call(RH, "noSuchMethod").toString());
        // Passing an extra argument also gives NoSuchMethodException, so a method must match on
        // its arguments as well as its name.
        assertEquals("{\"msg\":\"NoSuchMethodException\"}", call(RH, "getStackSize", 1).toString());
        assertEquals("{\"msg\":\"ClassNotFoundException\"}", call("com/jalrazo/Missing", "any").toString());
        // popStack on an empty stack gives InvocationTargetException, which is the name used when
        // the called method itself throws.
        assertEquals("{\"msg\":\"InvocationTargetException\"}", call(RH, "popStack").toString());
        assertEquals("{\"msg\":\"IllegalArgumentException\"}",
                call(RH, "onGetAnyVal", "sdk/state/SdkState", "instance", "top", false).toString());
        String bad = new JSONObject().put("className", "com/jalrazo/Missing").put("method", "any").toString();
        // A class that can't be found inside the checked JSON gives InvocationTargetException, not
        // the ClassNotFoundException that a direct call gets.
        assertEquals("{\"msg\":\"InvocationTargetException\"}", call(RH, "onAnyStaticMethodIsExist", bad).toString());
        // With one argument instead of two, the helper answers with a message that starts
        // "Throwable " and the exception class.
        assertTrue(call(HELPER, "rewardVideoStatus", "unit-1").getString("msg").startsWith("Throwable java.lang.NullPointerException"));
    }

    @Test
    public void objectStackReadsSetsAndCallsThroughTheScript() throws Exception {
        SdkState state = SdkState.instance;
        // The two true-flag reads push their values, so the stack holds [instance, sdkName]. The
        // false-flag read of channelId below returns "1001" without pushing, which leaves the size
        // at 2.
        call(RH, "onGetAnyVal", "sdk/state/SdkState", "instance", 100, true);
        call(RH, "onGetAnyVal", "sdk/state/SdkState", "sdkName", 0, true);
        assertEquals("1001", call(RH, "onGetAnyVal", "sdk/state/SdkState", "channelId", -2, false).get("ret"));
        assertEquals(2, call(RH, "getStackSize").getInt("ret"));

        call(RH, "onSetAnyValStr", "sdk/state/SdkState", "appKey", "key2", 0);
        call(RH, "onSetAnyValBool", "sdk/state/SdkState", "floatEnabled", true, -2);
        call(RH, "onSetAnyValInt", "sdk/core/common/base/tools/SdkStyle", "textSize", 20, 100);
        // Index 1 on the stack is the sdkName pushed above, so thirdWechatAppId becomes "taptap".
        call(RH, "onSetAnyValStack", "sdk/state/SdkState", "thirdWechatAppId", 1, 0);
        assertEquals("key2", state.appKey);
        assertTrue(state.floatEnabled);
        assertEquals(20, SdkStyle.textSize);
        assertEquals("taptap", state.thirdWechatAppId);

        call(RH, "onAnyStaticMethodEx", "app/sdk/SdkHelper", "getDeviceInfo", "[]", 100, true);
        // getDeviceInfo's result was pushed as entry 2 (after instance and sdkName). "stack_idx_2"
        // passes that entry as the argument, and the sorted JSON that results carries sdkname
        // "taptap".
        JSONObject r = call(RH, "onAnyStaticMethodEx", "app/sdk/SdkHelper", "buildSortedJson", "[\"stack_idx_2\"]", 100, true);
        assertEquals("taptap", new JSONObject(r.getString("ret")).getString("sdkname"));
        assertEquals("key2", call(RH, "onAnyStaticMethodEx", "sdk/state/SdkState", "getAppKey", "[]", 0, true).get("ret"));
        // That makes two reads plus three pushing method calls, for 5 entries. popStack takes off
        // one, leaving 4, and clearStack empties the stack.
        assertEquals(5, call(RH, "getStackSize").getInt("ret"));
        call(RH, "popStack");
        assertEquals(4, call(RH, "getStackSize").getInt("ret"));
        call(RH, "clearStack");
        assertEquals(0, call(RH, "getStackSize").getInt("ret"));
    }

    @Test
    public void callbacksToTheScriptWaitForItsFirstCall() throws Exception {
        // Resets the first-call flag, so this test starts as though the script had never called
        // in.
        ReflectionHelpers.setStaticField(ReflectionHelper.class, "IsYetJsCall", false);
        ReflectionHelper.callJsCb(5, "early");
        ReflectionHelper.callJsCbOnly(6, "early");
        ReflectionHelper.callJs("sdk.remoteLog", "text", 3);
        // Before the script's first call, only the plain callJs goes out. Both callbacks are
        // dropped, and they are not sent later either.
        assertEquals(Arrays.asList("sdk.remoteLog [\"text\",3]"), toScript());
        // This call's own native_call_return is taken inside call(), so toScript below shows only
        // the two callbacks.
        call(RH, "getStackSize");
        ReflectionHelper.callJsCb(5, "done", true);
        ReflectionHelper.callJsCbOnly(6);
        assertEquals(Arrays.asList("on_native_call_cb [5,\"done\",true]", "on_native_call_cb_only [6]"), toScript());
    }

    /**
     * Registers the package together with a ".Main" activity carrying the given intent filter, so
     * queries by intent can find the app.
     */
    private void install(String pkg, String label, int flags, IntentFilter filter) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.flags = flags;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app().getPackageManager()).installPackage(pi);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, pkg + ".Main"), filter);
    }

    private List<String> names(JSONObject reply, String key) throws Exception {
        assertTrue(reply.getBoolean("isSuc"));
        JSONArray ret = reply.getJSONArray("ret");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ret.length(); i++) {
            JSONObject o = ret.getJSONObject(i);
            // Under key "pid", each process becomes "pid processName pkgList". Otherwise each app
            // becomes "packageName appName".
            out.add(key.equals("pid") ? o.getInt("pid") + " " + o.get("processName") + " " + o.get("pkgList")
                    : o.get("packageName") + " " + o.get("appName"));
        }
        return out;
    }

    @Test
    public void appMgrListsProcessesAndInstalledAppsAsJson() throws Exception {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        install("com.user.game", "User Game", 0, launcher);
        install("com.sys.camera", "Camera", ApplicationInfo.FLAG_SYSTEM, launcher);
        // The store app is flagged as both system and updated system app. It has only a market
        // VIEW filter and no launcher filter.
        install("com.store.market", "Store", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, market);
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.user.game:remote", 42,
                new String[] {"com.user.game", "com.user.lib"});
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(p));

        assertEquals(Arrays.asList("42 com.user.game:remote [\"com.user.game\",\"com.user.lib\"]"),
                names(call("com/jalrazo/AppMgr", "getRunningAppProcesses"), "pid"));
        List<String> user = names(call("com/jalrazo/AppMgr", "getInstalledApps"), "app");
        assertTrue(user.toString(), user.contains("com.user.game User Game"));
        // The system camera is left out of the installed-apps list, and the flags-0 user game is
        // included.
        assertFalse(user.toString(), user.contains("com.sys.camera Camera"));
        // Only the camera counts as a system app; the store, which also has FLAG_SYSTEM, is not
        // listed.
        assertEquals(Arrays.asList("com.sys.camera Camera"), names(call("com/jalrazo/AppMgr", "getInstalledSysApps"), "app"));
        assertEquals(Arrays.asList("com.store.market Store"), names(call("com/jalrazo/AppMgr", "getInstalledMarketPkgs"), "app"));
    }
}
