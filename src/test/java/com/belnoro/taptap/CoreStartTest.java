/*
 * Covers startup. The application reads manifest meta-data and an optional APK comment into
 * SdkState, and the activity asks for consent or permissions before sending init. meta() edits the
 * package info that the application reads, and restart() clears SdkState and runs onCreate again,
 * so one test can try several manifest setups in sequence. Other cases check the order in which
 * sdkInit rejects bad input, check how a refused init reaches its callback, and count init
 * requests at the SdkServer to show each start sends exactly one.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import com.baidu.mobads.action.BaiduAction;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.gdt.action.GDTAction;
import com.syvador.game.slsdk.callback.SLResponseCallback;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import sdk.core.common.base.tools.ApkCommentReader;
import sdk.state.SdkState;
import stubs.server.SdkServer;

public class CoreStartTest extends AppTestBase {

    private Bundle meta() {
        // This is the mutable package info the app reads on start, so changes here take effect at
        // the next restart().
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
    }

    private SdkState restart() {
        // A new SdkState is installed before onCreate, so the restart fills fresh state instead of
        // adding to the old one.
        SdkState.instance = new SdkState();
        app().onCreate();
        return SdkState.instance;
    }

    private int initRequests() {
        int n = 0;
        for (JSONObject r : server.requests) {
            n += r.optString("path").equals("/apiv3/app/init") ? 1 : 0;
        }
        return n;
    }

    /**
     * Writes a real zip containing one small entry, with an optional archive comment. Closing the
     * stream writes the end record that holds the comment.
     */
    private File zip(String comment) throws IOException {
        File f = File.createTempFile("apk", ".zip");
        f.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(new byte[] {1, 2, 3});
            out.closeEntry();
            if (comment != null) {
                out.setComment(comment);
            }
        }
        return f;
    }

    @Test
    public void appStartReadsManifestIntoStateAndStartsBaiduWhenItReports() {
        SdkState s = SdkState.instance;
        assertEquals("1001", s.channelId);
        assertEquals(SdkServer.APP_KEY, s.appKey);
        assertEquals("taptap", s.sdkName);
        assertTrue(s.gdtEnabled && s.accountMode && s.showPolicy && s.openPermission);
        assertFalse(s.baiduEnabled || s.toutiaoEnabled || s.kuaishouEnabled || s.otherPlatform);
        assertFalse(s.reportAllDays || s.isAncientSwordGame);
        // The last GDT SDK event is the init call made at startup, with the id taken from the
        // manifest.
        String last = GDTAdSdk.events.get(GDTAdSdk.events.size() - 1);
        assertEquals("initWithoutStart(YOUR_GDT_APP_ID)", last);

        meta().putString("sl_report_platform", "baidu");
        BaiduAction.events.clear();
        s = restart();
        assertTrue(s.baiduEnabled);
        assertFalse(s.gdtEnabled);
        // Choosing Baidu disables GDT, and Baidu's setup calls happen in this order.
        assertEquals(Arrays.asList("enableClip(false)", "setPrintLog(true)", "init(10001)", "setActivateInterval(30)"),
                BaiduAction.events);
    }

    @Test
    public void manifestSwitchesAndPlatformNamesMatchExactly() {
        meta().putString("sl_report_platform", "toutiao");
        meta().putString("sl_sdk_platform", "other");
        meta().putBoolean("sl_report_pay_all", true);
        meta().putBoolean("sl_show_gj_center", true);
        meta().putBoolean("sl_show_policy", false);
        meta().putBoolean("sl_open_permission", false);
        SdkState s = restart();
        // sl_report_pay_all sets reportAllDays and sl_show_gj_center sets isAncientSwordGame.
        // sl_sdk_platform "other" sets otherPlatform and clears accountMode.
        assertTrue(s.toutiaoEnabled && s.otherPlatform && s.reportAllDays && s.isAncientSwordGame);
        assertFalse(s.accountMode || s.showPolicy || s.openPermission);
        meta().putString("sl_report_platform", "ks");
        meta().remove("sl_sdk_platform");
        s = restart();
        // "ks" selects Kuaishou. With sl_sdk_platform removed, accountMode returns even though the
        // other meta flags are still set.
        assertTrue(s.kuaishouEnabled && s.accountMode);
        // Names are compared with their case: "GDT" enables no platform at all.
        meta().putString("sl_report_platform", "GDT");
        s = restart();
        assertFalse(s.gdtEnabled || s.toutiaoEnabled || s.baiduEnabled || s.kuaishouEnabled);
    }

    @Test
    public void apkCommentWithMgPrefixNamesTheChannelOnlyWithoutReportPlatform() throws Exception {
        meta().remove("sl_report_platform");
        // Only a comment beginning "mg_" names the channel, with the prefix removed ("mg_huawei"
        // becomes "huawei"). A comment without the prefix, or no comment at all, keeps the default
        // "taptap".
        String[][] cases = {{"mg_huawei", "huawei"}, {"huawei", "taptap"}, {null, "taptap"}};
        for (String[] c : cases) {
            assertEquals(c[1], startWithApk(zip(c[0])).sdkName);
        }
        File notZip = File.createTempFile("apk", ".bin");
        Files.write(notZip.toPath(), "not a zip at all, only some text".getBytes());
        // A file that can't be read as a zip doesn't stop startup; the default name stays.
        assertEquals("taptap", startWithApk(notZip).sdkName);
        meta().putString("sl_report_platform", "gdt");
        // When a report platform is set, the APK comment is ignored.
        assertEquals("taptap", startWithApk(zip("mg_huawei")).sdkName);
    }

    private SdkState startWithApk(File apk) {
        TaptapApplication a = new TaptapApplication();
        // A new application is attached to a context whose package code path points at the given
        // file, so onCreate reads that file's comment.
        Context base = new ContextWrapper(app()) {
            @Override
            public String getPackageCodePath() {
                return apk.getPath();
            }
        };
        // attachBaseContext is protected, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, a, "attachBaseContext", ClassParameter.from(Context.class, base));
        SdkState.instance = new SdkState();
        a.onCreate();
        return SdkState.instance;
    }

    @Test
    public void readZipCommentFindsTheEndRecordAndRefusesOtherFiles() throws Exception {
        assertEquals("mg_渠道 one", ApkCommentReader.readZipComment(zip("mg_渠道 one")));
        assertEquals("", ApkCommentReader.readZipComment(zip(null)));
        // The inputs are an empty file, a 2-byte "PK", and 40 bytes of text. The first two are
        // shorter than the 22-byte minimum ZIP end record, and the last has no end record. Each
        // one must throw IOException.
        for (String text : new String[] {"", "PK", "0123456789012345678901234567890123456789"}) {
            File f = File.createTempFile("bad", ".bin");
            Files.write(f.toPath(), text.getBytes());
            try {
                ApkCommentReader.readZipComment(f);
                fail("read a comment from " + text);
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void activityStartAsksConsentOnceThenInitsIntoState() throws Exception {
        GDTAction.events.clear();
        launchGame();
        // Agreeing stores "agree" under FIRST_AGREE_USER_POLICY, and it is this value that stops
        // the dialog on later starts.
        assertEquals("agree", app().getSharedPreferences("FIRST_AGREE_USER_POLICY", 0).getString("FIRST_AGREE_USER_POLICY", ""));
        assertTrue(GDTAction.events.get(0).startsWith("init(demo_gdt_set)"));
        JSONObject init = server.lastRequest("/apiv3/app/init");
        assertEquals("1001", init.getString("channelid"));
        assertEquals("taptap", init.getString("sdkname"));
        // These flags come from the init reply; the Wechat id comes back empty.
        assertTrue(SdkState.instance.fastRegister && SdkState.instance.floatEnabled);
        assertEquals("", SdkState.instance.thirdWechatAppId);
        assertTrue(logged("success: 初始化成功：{\"code\":\"0\""));

        android.app.Dialog consent = ShadowDialog.getLatestDialog();
        int before = initRequests();
        Robolectric.buildActivity(TaptapAppActivity.class).setup();
        // A second activity shows no new dialog, but it still sends one more init request and logs
        // a second success.
        assertTrue(ShadowDialog.getLatestDialog() == consent);
        await(() -> initRequests() == before + 1
                && ShadowLog.getLogs().stream().filter(l -> l.msg != null && l.msg.startsWith("success: 初始化成功")).count() == 2);
    }

    @Test
    public void permissionsAreAskedWithCode1AndTheForwardedAnswerStartsInit() {
        // With the policy dialog off, the activity asks for permissions directly, under request
        // code 1.
        SdkState.instance.showPolicy = false;
        SdkState.instance.baiduEnabled = true;
        int before = initRequests();
        game = Robolectric.buildActivity(TaptapAppActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        BaiduAction.events.clear();
        // An answer under any other code is ignored, so Baidu records nothing.
        game.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {0, 0});
        idle();
        assertTrue(BaiduAction.events.isEmpty());
        // The answer under code 1 is passed on to Baidu even though both permissions are denied,
        // followed by setPrivacyStatus(1), and init still goes ahead.
        game.onRequestPermissionsResult(1, asked.requestedPermissions, new int[] {-1, -1});
        assertEquals(Arrays.asList("onRequestPermissionsResult(1, " + Arrays.toString(asked.requestedPermissions) + ", [-1, -1])",
                "setPrivacyStatus(1)"), BaiduAction.events);
        await(() -> logged("success: 初始化成功"));
        assertEquals(before + 1, initRequests());
    }

    @Test
    public void sdkInitRejectsMissingActivityChannelAndKeyInOrder() {
        List<JSONObject> failures = new ArrayList<>();
        SLResponseCallback cb = new SLResponseCallback() {
            @Override
            public void success(JSONObject o) {
                fail("init went on");
            }

            @Override
            public void failure(JSONObject o) {
                failures.add(o);
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SLGameSDK.instance.sdkInit(null, cb);
        // The channel and the key are both bad here, but only the channel error comes back, so the
        // checks stop at the first failure. With the channel restored, the key error comes next.
        SdkState.instance.channelId = "";
        SdkState.instance.appKey = null;
        SLGameSDK.instance.sdkInit(activity, cb);
        SdkState.instance.channelId = "1001";
        SLGameSDK.instance.sdkInit(activity, cb);
        List<String> messages = new ArrayList<>();
        for (JSONObject o : failures) {
            assertEquals("-1", o.optString("code"));
            messages.add(o.optString("message"));
        }
        assertEquals(Arrays.asList("Activity不能为空", "渠道id不能为空", "appKey不能为空"), messages);
        // None of the rejected calls stores the context or the callback, and none shows a dialog.
        assertNull(SLGameSDK.context);
        assertNull(SdkState.instance.initCallback);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void initRefusedByTheServerReachesTheInitCallbackAsFailure() {
        grantPermissions();
        // With this key the server refuses init. The failure is logged, and floatEnabled stays at
        // its default false.
        SdkState.instance.appKey = "wrong_key";
        game = Robolectric.buildActivity(TaptapAppActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog().findViewById(com.syvador.game.slsdk.R.id.dialog_done));
        await(() -> logged("failure: 初始化失败："));
        assertTrue(logged("{\"code\":\"-1\",\"message\":\"初始化失败\"}"));
        assertFalse(SdkState.instance.floatEnabled);
    }
}
