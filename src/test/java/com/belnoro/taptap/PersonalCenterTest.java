/*
 * Covers the personal center page, opened from the float ball or from the login screen's contact
 * image, and drives it through the JsBridge the page sees as androidObject. Bridge calls take
 * effect only after idle() or await, so each call is followed by one of them before the evaluated
 * script or activity state is read. initData and initArg parse the two script shapes the page
 * receives. Tests check the init data, what back and close do to the user reload and the float
 * ball, profile and password changes, page navigation, real-name checks, and saving an image to
 * the album.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import app.ui.dialog.FloatBall;
import app.ui.dialog.JsBridge;
import app.ui.dialog.SdkUtil;

import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.Activity.SLPeronsalActivity;
import com.syvador.game.slsdk.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.state.SdkState;
import stubs.server.SdkServer;

public class PersonalCenterTest extends InGameBase {

    private SLPeronsalActivity openCenter() {
        // Tapping the float ball with a child logged in opens the center, and next() returns the
        // activity the game started.
        tapFloatBall();
        return next(game, SLPeronsalActivity.class);
    }

    private JsBridge bridge(SLPeronsalActivity pc) {
        // The bridge object registered on the center's WebView under the name the page calls.
        return (JsBridge) shadowOf(pc.webView).getJavascriptInterface("androidObject");
    }

    private String lastJs(SLPeronsalActivity pc) {
        return shadowOf(pc.webView).getLastEvaluatedJavascript();
    }

    private static JSONObject initArg(String js) throws Exception {
        // For calls whose argument is a backtick template literal, the JSON is the text between
        // the first and last backtick, e.g. f(`{"a":1}`) gives {"a":1}.
        return new JSONObject(js.substring(js.indexOf('`') + 1, js.lastIndexOf('`')));
    }

    /** init's argument: one JS string literal holding the JSON. */
    private static JSONObject initData(String js) throws Exception {
        // nextValue reads the quoted literal and undoes its escapes, so a nickname containing
        // quotes or backslashes comes back exactly as given.
        return new JSONObject((String) new JSONTokener(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).nextValue());
    }

    private int ballVisibility() {
        return FloatBall.instance.floatView.getVisibility();
    }

    @Test
    public void floatBallOpensCenterWhosePageGetsSdkAndDeviceData() throws Exception {
        loginChild();
        SLPeronsalActivity pc = openCenter();
        assertEquals("https://appsdk.gamesdk.example/center/android", shadowOf(pc.webView).getLastLoadedUrl());
        // The float ball is hidden while the center is open.
        assertEquals(View.INVISIBLE, ballVisibility());
        bridge(pc).sdkInitData("init");
        idle();
        JSONObject init = initData(lastJs(pc));
        // Opened from the float ball, the center starts on page 1 and carries the logged-in user's
        // ids, tokens and the app key.
        assertEquals(1, init.getInt("page"));
        assertEquals(SdkState.instance.user.getUserid(), init.getString("userid"));
        assertEquals(SdkState.instance.getAccessToken(), init.getString("token"));
        assertEquals(SdkState.instance.cpAccessToken, init.getString("smalltoken"));
        assertEquals(SdkServer.APP_KEY, init.getString("appkey"));
        // A null nickname must reach the page as an empty string.
        SdkState.instance.user.setNickname(null);
        bridge(pc).sdkInitData("init");
        idle();
        assertEquals("", initData(lastJs(pc)).getString("nickname"));
        // A backtick, ${, a quote and a backslash would each break a template or string literal if
        // left unescaped; the round trip must return the nickname unchanged.
        String nickname = "a`${b}\"c\\";
        SdkState.instance.user.setNickname(nickname);
        bridge(pc).sdkInitData("init");
        idle();
        assertEquals(nickname, initData(lastJs(pc)).getString("nickname"));
        // getOxtData answers through extDataCallBack with backtick JSON whose first extra_data
        // entry names the sdk.
        bridge(pc).getOxtData("cb");
        idle();
        assertTrue(lastJs(pc).startsWith("javascript:extDataCallBack("));
        assertEquals("taptap", initArg(lastJs(pc)).getJSONArray("extra_data").getJSONObject(0).getString("sdkname"));
    }

    @Test
    public void contactOpensCenterOnPage4WhoseBackOnlyCloses() throws Exception {
        launchGame();
        script(HELPER, "login", "sdk");
        SLLoginActivity login = next(game, SLLoginActivity.class);
        click(login.contactImage);
        SLPeronsalActivity pc = next(game, SLPeronsalActivity.class);
        bridge(pc).sdkInitData("init");
        idle();
        JSONObject init = initData(lastJs(pc));
        // Opened from the contact image before any login, init gives page 4 and an empty userid.
        assertEquals(4, init.getInt("page"));
        assertEquals("", init.getString("userid"));
        int infos = count("/user/info");
        // Back on this page closes once the clock moves half a second and makes no user-info
        // request, unlike back from the float-ball center.
        click(pc.backButton);
        later(500);
        assertTrue(pc.isFinishing());
        assertEquals(infos, count("/user/info"));
    }

    @Test
    public void backReloadsUserThenShowsFloatBallOrRealNameDialog() {
        loginChild();
        SLPeronsalActivity pc = openCenter();
        int infos = count("/user/info");
        // Back reloads the user with one /user/info request, then shows the float ball again.
        click(pc.backButton);
        await(() -> ballVisibility() == View.VISIBLE);
        assertTrue(pc.isFinishing());
        assertEquals(infos + 1, count("/user/info"));

        // With real name required, the same back still reloads the user but shows the real-name
        // dialog instead and leaves the ball hidden.
        SdkState.instance.constRealName = true;
        SLPeronsalActivity again = openCenter();
        click(again.backButton);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.real_name_done) != null);
        assertEquals(infos + 2, count("/user/info"));
        assertEquals(View.INVISIBLE, ballVisibility());
    }

    @Test
    public void rePortReloadsTheUserOrLogsOutAfterPasswordChange() {
        String name = loginChild();
        SLPeronsalActivity pc = openCenter();
        SdkServer.Account account = server.accounts.get(name);
        // The account is changed on the server first. rePort with relaName then reloads the user
        // and picks up the real-name state, and bindPhone brings the new phone into userData;
        // neither closes the center.
        account.realName = "张三";
        account.idCard = "11010519491231002X";
        bridge(pc).rePort("relaName");
        await(() -> SdkState.instance.user.getIs_real());
        account.phone = "13800000000";
        bridge(pc).rePort("bindPhone");
        await(() -> SdkState.instance.userData.contains("13800000000"));
        assertFalse(pc.isFinishing());

        // changePwd does not close at once. After a second of clock the center closes and the
        // session is logged out: the token and cpId are empty and the float ball is detached.
        bridge(pc).rePort("changePwd");
        idle();
        assertFalse(pc.isFinishing());
        later(1000);
        assertTrue(pc.isFinishing());
        assertEquals("", SdkState.instance.getAccessToken());
        assertEquals("", SdkState.instance.cpId);
        assertNull(FloatBall.instance.floatView.getParent());
    }

    @Test
    public void pageNavigationClosesTheCenter() {
        loginChild();
        SLPeronsalActivity pc = openCenter();
        // forwardAccountPage and changeAccount each finish the center and start SLAccountActivity
        // from the game activity.
        bridge(pc).forwardAccountPage();
        idle();
        assertTrue(pc.isFinishing());
        assertEquals(SLAccountActivity.class.getName(), started(game).getComponent().getClassName());

        pc = openCenter();
        bridge(pc).changeAccount("x");
        idle();
        assertTrue(pc.isFinishing());
        assertEquals(SLAccountActivity.class.getName(), started(game).getComponent().getClassName());

        pc = openCenter();
        SdkUtil.lastClickTime = 0;
        bridge(pc).openBrowser("https://www.example.com/help");
        idle();
        // openBrowser starts an ACTION_VIEW intent for the URL from the center itself.
        Intent view = started(pc);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/help", view.getDataString());

        // login() from the page logs out: it closes the center, empties cpId and fires the logout
        // callback.
        bridge(pc).login();
        idle();
        assertTrue(pc.isFinishing());
        assertEquals("", SdkState.instance.cpId);
        assertTrue(logged("注销回调成功"));
    }

    @Test
    public void closePageAndVerifyRealReloadTheUser() {
        loginChild();
        SLPeronsalActivity pc = openCenter();
        SdkUtil.lastClickTime = 0;
        bridge(pc).closePage();
        await(() -> ballVisibility() == View.VISIBLE);
        assertTrue(pc.isFinishing());

        pc = openCenter();
        // Counting the user-load success log before and after shows that verifyReal reloads the
        // user exactly once, without closing.
        long loaded = logs("读取用户信息成功");
        bridge(pc).verifyReal();
        await(() -> logs("读取用户信息成功") == loaded + 1);
        assertFalse(pc.isFinishing());

        // With preventMystery set, verifyReal instead closes the center and shows the tips dialog.
        SdkState.instance.preventMystery = true;
        bridge(pc).verifyReal();
        // pc is reassigned above, so the method reference needs an effectively final copy.
        SLPeronsalActivity open = pc;
        await(open::isFinishing);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips));
    }

    @Test
    public void saveToAlbumSavesOnlyWithStoragePermission() throws Exception {
        loginChild();
        SLPeronsalActivity pc = openCenter();
        // A real 4x4 PNG is written so the save has a decodable image to copy.
        File image = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Each save is measured by the number of files in the public Pictures folder.
        int files = dir.list().length;
        // A null path must add no file; the sleep and idle give any background save time to finish
        // before counting.
        bridge(pc).saveToAlbum(null);
        Thread.sleep(300);
        idle();
        assertEquals(files, dir.list().length);
        bridge(pc).saveToAlbum(image.toURI().toString());
        await(() -> dir.list().length == files + 1);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());

        // Once write-storage permission is denied, the same save adds no file.
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(pc).saveToAlbum(image.toURI().toString());
        Thread.sleep(300);
        idle();
        assertEquals(files + 1, dir.list().length);
    }
}
