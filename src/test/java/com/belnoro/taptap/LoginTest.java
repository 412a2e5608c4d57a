/*
 * Exercises the SDK login flows end to end: the script's sdk login call, the login and
 * forgot-password screens, and AccountManager's response-callback wrappers. Each screen test
 * launches the game, opens the screen through loginScreen and drives views by clicks and setText.
 * It then checks the server object's requests and account fields, the line sent back to the
 * script, and toasts or stored preferences. Captcha results are fed by calling a screen's
 * JsBridge.getData directly, and SMS codes are read back from the server with smsCode.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.qq.gdt.action.GDTAction;
import com.syvador.game.slsdk.Activity.SLForgetPwdActivity;
import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.Activity.SLPeronsalActivity;
import com.syvador.game.slsdk.R;

import app.account.AccountManager;
import app.account.AddUserCallback;
import app.account.ConditionalCallback;
import app.account.DataPassCallback;
import app.account.DataResultCallback;
import app.account.LoginResultCallback;
import app.account.PayStatusCallback;
import app.account.ResultForwardCallback;
import app.account.SplitAccountCallback;
import app.account.UpdateRemarkCallback;
import app.account.UserLoginCallback;
import app.account.UsernameLoginCallback;

import com.syvador.game.slsdk.callback.SLResponseCallback;

import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import sdk.state.SdkState;
import stubs.server.SdkServer;

public class LoginTest extends LoginFlowBase {

    @Test
    public void loginWithoutTokenOpensScreenAndQuickRegisterPlays() throws Exception {
        launchGame();
        SLLoginActivity screen = loginScreen();
        // The quick account and password are read before logging in, so they can be matched
        // against the account the server created under that name.
        String account = screen.quickAccountText.getText().toString();
        String password = screen.quickPwdText.getText().toString();
        click(screen.agreeLayout);
        click(screen.loginButton);
        await(this::childIn);
        SdkServer.Account a = server.accounts.get(account);
        assertEquals(password, a.password);
        String child = a.children.get(0).userid;
        // The login_call line carries the first child's id, then the child's cpAccessToken, not
        // the account's own id.
        assertSent("sdk.login_call [\"" + child + "\",\"" + SdkState.instance.cpAccessToken + "\",");
        assertTrue(screen.isFinishing());
        assertTrue(ShadowToast.showedToast("已保存到相册"));
        assertTrue(prefs("USER_REG_INFO").getString("USER_REG_INFO", "").contains(account));
        assertEquals(account, SdkState.instance.getAccountList().get(0).getString("ACCOUNT_LIST_USERNAME"));
    }

    @Test
    public void storedValidTokenLogsInByToken() {
        launchGame();
        SdkServer.Account a = account(1, "");
        String old = storeToken(a, 3600);
        script(HELPER, "login", "sdk");
        await(this::childIn);
        // The old stored token is the one sent to the token endpoint, and the app then holds a
        // different access token, so a token login replaces the token.
        assertEquals(old, server.lastRequest("/apiv3/login/token").optString("access_token"));
        assertFalse(old.equals(SdkState.instance.getAccessToken()));
        // No activity was started, so a valid token skips the login screen entirely.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertSent("sdk.login_call [\"" + a.children.get(0).userid + "\"");
    }

    @Test
    public void expiredOrRefusedTokenOpensLoginScreen() {
        launchGame();
        SdkServer.Account a = account(1, "");
        // Expiry 10 seconds in the past: the app opens the screen on its own, and the unchanged
        // request count shows it never asked the server.
        storeToken(a, -10);
        int before = server.requests.size();
        script(HELPER, "login", "sdk");
        assertEquals(SLLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, server.requests.size());
        // Second case: a token the server does not know, with a client expiry still in the future.
        prefs("LOGIN_USER_DATA").edit().putString("ACCESS_TOKEN", "unknown-token")
                .putString("EXPIRE_TIME", String.valueOf(System.currentTimeMillis() / 1000 + 60)).commit();
        script(HELPER, "login", "sdk");
        // This time the screen opens only after the server's reply, so the test waits for the
        // start instead of reading it at once.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(SLLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals("unknown-token", server.lastRequest("/apiv3/login/token").optString("access_token"));
    }

    @Test
    public void passwordLoginWithHistoryFillAndRemove() throws Exception {
        launchGame();
        SdkServer.Account a = account(1, "");
        SdkServer.Account b = account(1, "");
        JSONArray history = new JSONArray()
                .put(new JSONObject().put("ACCOUNT_LIST_USERNAME", a.username).put("ACCOUNT_LIST_PASSWORD", a.password))
                .put(new JSONObject().put("ACCOUNT_LIST_USERNAME", b.username).put("ACCOUNT_LIST_PASSWORD", b.password));
        prefs("ACCOUNT_LIST_DATA").edit().putString("ACCOUNT_LIST_DATA", history.toString()).commit();
        SLLoginActivity screen = loginScreen();
        assertEquals(View.VISIBLE, screen.pwdView.getVisibility());
        // The stored array holds a then b, and the screen shows b, the last entry; in the list b
        // is row 0 and a is row 1.
        assertEquals(b.username, screen.pwdAccountText.getText().toString());
        click(screen.pwdMoreLayout);
        assertEquals(View.VISIBLE, screen.moreAccountLayout.getVisibility());
        View rowA = row(screen.accountList, 1);
        assertEquals(a.username, ((TextView) rowA.findViewById(R.id.history_item_name)).getText().toString());
        click(rowA.findViewById(R.id.history_item_name));
        assertEquals(a.password, screen.pwdPwdText.getText().toString());
        // Picking a history row fills the password and closes the account list.
        assertEquals(View.GONE, screen.moreAccountLayout.getVisibility());
        // Row 0 is b, so removing it must drop b from the stored history as well as from the
        // adapter.
        click(row(screen.accountList, 0).findViewById(R.id.history_item_remove));
        assertEquals(1, screen.accountAdapter.getItemCount());
        assertFalse(prefs("ACCOUNT_LIST_DATA").getString("ACCOUNT_LIST_DATA", "").contains(b.username));
        click(screen.agreeLayout);
        // Events recorded so far are skipped by subList below, so only events caused by this login
        // click are searched.
        int gdt = GDTAction.events.size();
        click(screen.loginButton);
        await(this::childIn);
        assertEquals(a.password, server.lastRequest("/pwdtoken").optString("password"));
        assertTrue(GDTAction.events.subList(gdt, GDTAction.events.size()).toString().contains("onLogin(account, true)"));
        assertSent("sdk.login_call [\"" + a.children.get(0).userid + "\"");
    }

    @Test
    public void phoneLoginByCaptchaAndSmsCodeRegisters() {
        launchGame();
        SLLoginActivity screen = loginScreen();
        String phone = newPhone();
        click(screen.mobileLayout);
        screen.mobileAccountText.setText(phone);
        click(screen.mobileSendButton);
        assertEquals(View.VISIBLE, screen.tencentView.getVisibility());
        assertTrue(shadowOf(screen.webView).getLastLoadedUrl().contains("captcha"));
        // Feeding the bridge a ticket and randstr is what makes the screen send the SMS request;
        // the ticket must reach /sendCode unchanged.
        screen.new JsBridge().getData("{\"ticket\":\"t1\",\"randstr\":\"r1\"}");
        await(() -> "验证码已发送至您的手机".equals(toast()));
        idle();
        assertEquals(View.GONE, screen.tencentView.getVisibility());
        assertEquals("t1", server.lastRequest("/sendCode").optString("ticket"));
        // smsCode returns the code the server issued for this phone and purpose, so the login uses
        // a valid code.
        screen.mobilePwdText.setText(server.smsCode(phone, "smslogin2"));
        click(screen.agreeLayout);
        int gdt = GDTAction.events.size();
        click(screen.loginButton);
        await(this::childIn);
        // A phone login with no existing account registers one keyed by the phone number, and
        // reports onRegister rather than onLogin.
        SdkServer.Account a = server.accounts.get(phone);
        assertNotNull(a);
        assertTrue(prefs("USER_REG_INFO").getString("USER_REG_INFO", "").contains(phone));
        assertTrue(GDTAction.events.subList(gdt, GDTAction.events.size()).toString().contains("onRegister(phone, true)"));
        assertSent("sdk.login_call [\"" + a.children.get(0).userid + "\"");
    }

    @Test
    public void policyLinksContactAndForgotPasswordOpenTheirViews() {
        launchGame();
        SLLoginActivity screen = loginScreen();
        // Only the first 40 characters are searched; the test expects exactly two clickable spans,
        // the agreement first and the privacy policy second.
        ClickableSpan[] spans = ((Spanned) screen.policyText.getText()).getSpans(0, 40, ClickableSpan.class);
        assertEquals(2, spans.length);
        app.ui.dialog.SdkUtil.lastClickTime = 0;
        spans[0].onClick(screen.policyText);
        await(() -> dialog() != null && dialog().isShowing());
        assertTrue(text(dialog(), R.id.dialog_content).startsWith("用户协议"));
        click(dialog().findViewById(R.id.dialog_done));
        assertFalse(dialog().isShowing());
        app.ui.dialog.SdkUtil.lastClickTime = 0;
        spans[1].onClick(screen.policyText);
        await(() -> dialog().isShowing());
        assertTrue(text(dialog(), R.id.dialog_content).startsWith("隐私政策"));
        click(screen.contactImage);
        Intent center = shadowOf(game).getNextStartedActivity();
        assertEquals(SLPeronsalActivity.class.getName(), center.getComponent().getClassName());
        // The contact button opens the personal screen with a type extra of 4.
        assertEquals(4, center.getIntExtra("type", 0));
        click(screen.pwdForget);
        assertEquals(SLForgetPwdActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginScreenChecksStopEachMode() {
        launchGame();
        SLLoginActivity screen = loginScreen();
        // The agreement check comes before everything else: with it unticked even empty fields and
        // the WeChat button give only this toast.
        toastAfterClick(screen.loginButton, "请您阅读勾选用户协议");
        toastAfterClick(screen.wxButton, "请您阅读勾选用户协议");
        click(screen.agreeLayout);
        click(screen.pwdLayout);
        click(screen.pwdVisiableLayout);
        // 145 is a text field with the visible-password variation and 129 a text field with the
        // password variation, so each click on the eye toggles between the two.
        assertEquals(145, screen.pwdPwdText.getInputType());
        click(screen.pwdVisiableLayout);
        assertEquals(129, screen.pwdPwdText.getInputType());
        toastAfterClick(screen.loginButton, "请输入账号");
        screen.pwdAccountText.setText("someone");
        toastAfterClick(screen.loginButton, "请输入密码");
        screen.pwdPwdText.setText("wrongpass");
        click(screen.loginButton);
        await(() -> "账号或密码错误".equals(toast()));
        // A refused login must not be saved to the account history.
        assertFalse(prefs("ACCOUNT_LIST_DATA").getString("ACCOUNT_LIST_DATA", "").contains("wrongpass"));
        click(screen.mobileLayout);
        toastAfterClick(screen.mobileSendButton, "手机号不能为空");
        toastAfterClick(screen.loginButton, "手机号不能为空");
        // Ten digits are refused with the 11-digit message, both when sending a code and when
        // logging in.
        screen.mobileAccountText.setText("1380000000");
        toastAfterClick(screen.mobileSendButton, "请输入11位手机号");
        toastAfterClick(screen.loginButton, "请输入11位手机号");
        screen.mobileAccountText.setText(newPhone());
        toastAfterClick(screen.loginButton, "验证码不能为空");
        click(screen.mobileSendButton);
        // Tapping the captcha view closes it without a result.
        click(screen.tencentView);
        assertEquals(View.GONE, screen.tencentView.getVisibility());
        // Empty bridge data is reported as bad captcha data, without any request.
        screen.new JsBridge().getData("");
        assertEquals("验证码数据异常", toast());
        screen.mobilePwdText.setText("000000");
        click(screen.loginButton);
        await(() -> "验证码错误或已过期".equals(toast()));
        // agreeLayout toggles, so this second click unticks the agreement and the agreement check
        // stops the login again.
        click(screen.agreeLayout);
        toastAfterClick(screen.loginButton, "请您阅读勾选用户协议");
        // None of the refused attempts above may have logged a child in.
        assertFalse(childIn());
    }

    @Test
    public void phoneStatePermissionDialogAsksOnce() {
        launchGame();
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SLLoginActivity screen = loginScreen();
        // With READ_PHONE_STATE denied, opening the screen shows an explaining dialog first.
        assertTrue(dialog().isShowing());
        click(dialog().findViewById(R.id.dialog_done));
        assertFalse(dialog().isShowing());
        assertEquals(2000, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Resetting the shadow dialogs makes dialog() null, so a second dialog would be seen; none
        // appears on the next opening.
        org.robolectric.shadows.ShadowDialog.reset();
        loginScreen();
        assertNull(dialog());
    }

    @Test
    public void wechatButtonOnlyWithAppIdAndQuickModeOnlyWithFastRegister() {
        launchGame();
        SLLoginActivity screen = loginScreen();
        assertEquals(View.GONE, screen.wxButton.getVisibility());
        assertEquals(View.VISIBLE, screen.quickView.getVisibility());
        SdkState.instance.thirdWechatAppId = "wx0123";
        // Both settings are changed on the live state, so the second opening of the screen must
        // pick them up.
        SdkState.instance.fastRegister = false;
        int before = server.requests.size();
        screen = loginScreen();
        assertEquals(View.VISIBLE, screen.wxButton.getVisibility());
        assertEquals(View.GONE, screen.quickLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.pwdView.getVisibility());
        // With fast register off, opening the screen makes no server request.
        assertEquals(before, server.requests.size());
    }

    @Test
    public void forgotPasswordResetsByCaptchaAndSmsCode() {
        launchGame();
        SdkServer.Account a = account(1, newPhone());
        click(loginScreen().pwdForget);
        SLForgetPwdActivity screen = next(game, SLForgetPwdActivity.class);
        screen.mobileInput.setText(a.phone);
        click(screen.sendCodeButton);
        assertEquals(View.VISIBLE, screen.tencentView.getVisibility());
        screen.new JsBridge().getData("{\"ticket\":\"t2\",\"randstr\":\"r2\"}");
        await(() -> "验证码已发送至您的手机".equals(toast()));
        // After a code is sent the send button is not clickable.
        assertFalse(screen.sendCodeButton.isClickable());
        // The code is fetched for the reset purpose, and the new password must be written to the
        // server's account.
        screen.codeInput.setText(server.smsCode(a.phone, "reset"));
        screen.newPwdInput.setText("newpass99");
        click(screen.agreeLayout);
        click(screen.submitButton);
        await(() -> "密码修改成功,请重新登录".equals(toast()));
        assertEquals("newpass99", a.password);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordChecksAndRefusals() {
        launchGame();
        click(loginScreen().pwdForget);
        SLForgetPwdActivity screen = next(game, SLForgetPwdActivity.class);
        toastAfterClick(screen.sendCodeButton, "手机号不能为空");
        toastAfterClick(screen.submitButton, "手机号不能为空");
        screen.mobileInput.setText("13800");
        toastAfterClick(screen.sendCodeButton, "请输入11位手机号");
        toastAfterClick(screen.submitButton, "请输入11位手机号");
        String phone = newPhone();
        screen.mobileInput.setText(phone);
        // Without the agreement ticked, submit stops before the password and code checks.
        toastAfterClick(screen.submitButton, "请勾选用户协议");
        click(screen.agreeLayout);
        toastAfterClick(screen.submitButton, "密码不能为空");
        screen.new JsBridge().getData("");
        assertEquals("验证码数据异常", toast());
        screen.new JsBridge().getData("{\"ticket\":\"t3\",\"randstr\":\"r3\"}");
        // The captcha passes, but sending a code to a phone with no bound account is refused.
        await(() -> "该手机号未绑定账号".equals(toast()));
        SdkServer.Account a = account(1, phone);
        screen.newPwdInput.setText("another1");
        screen.codeInput.setText("000000");
        click(screen.submitButton);
        await(() -> "验证码错误或已过期".equals(toast()));
        // The account was created after the code request, so the wrong code must leave the
        // password set by account() unchanged.
        assertEquals("pw" + a.userid, a.password);
        click(screen.backButton);
        assertTrue(screen.isFinishing());
    }

    /**
     * Records the last payload each side received, so a test can tell which path a wrapper took.
     */
    static class Rec implements SLResponseCallback {
        JSONObject ok, bad;

        public void success(JSONObject o) {
            ok = o;
        }

        public void failure(JSONObject o) {
            bad = o;
        }
    }

    /**
     * Wraps a fresh recorder in the callback under test, feeds the reply as a success, and idles
     * so work the wrapper posts has run before the recorder is read.
     */
    private Rec reply(Function<SLResponseCallback, SLResponseCallback> wrapper, JSONObject reply) {
        Rec r = new Rec();
        wrapper.apply(r).success(reply);
        idle();
        return r;
    }

    /**
     * Every wrapper, all eleven of them, must pass a refusal such as code 1004 to failure as the
     * same object, and turn a reply with no code into a failure with code "-1". A failure is
     * forwarded untouched.
     */
    @Test
    public void loginWrappersRouteRefusalsAndMalformedReplies() throws Exception {
        AccountManager m = AccountManager.instance;
        JSONObject refused = new JSONObject().put("code", 1004).put("message", "登录已失效");
        JSONObject noCode = new JSONObject().put("message", "?");
        JSONObject noData = new JSONObject().put("code", 0);
        // These six expect a data field: a code 0 reply without data becomes a failure with code
        // "-1".
        List<Function<SLResponseCallback, SLResponseCallback>> unwrapping = List.of(c -> new DataPassCallback(m, c),
                c -> new SplitAccountCallback(m, c), c -> new UserLoginCallback(m, c), c -> new AddUserCallback(m, c),
                c -> new DataResultCallback(m, c), c -> new PayStatusCallback(m, "o-1", c));
        List<Function<SLResponseCallback, SLResponseCallback>> others = List.of(c -> new ConditionalCallback(m, false, c),
                c -> new LoginResultCallback(m, c), c -> new UsernameLoginCallback(m, c),
                c -> new UpdateRemarkCallback(m, "1", "r", c), c -> new ResultForwardCallback(m, c));
        for (List<Function<SLResponseCallback, SLResponseCallback>> group : List.of(unwrapping, others)) {
            for (Function<SLResponseCallback, SLResponseCallback> w : group) {
                assertSame(refused, reply(w, refused).bad);
                assertEquals("-1", reply(w, noCode).bad.getString("code"));
                Rec r = new Rec();
                w.apply(r).failure(refused);
                assertSame(refused, r.bad);
            }
        }
        for (Function<SLResponseCallback, SLResponseCallback> w : unwrapping) {
            assertEquals("-1", reply(w, noData).bad.getString("code"));
        }
        // ResultForwardCallback hands even a dataless success through as the same object.
        assertSame(noData, reply(c -> new ResultForwardCallback(m, c), noData).ok);
        Function<SLResponseCallback, SLResponseCallback> split = c -> new SplitAccountCallback(m, c);
        // SplitAccountCallback splits data on the bar: "abc|xyz" yields password "xyz", while
        // "abc|" yields an empty object with no keys.
        assertEquals("xyz", reply(split, new JSONObject().put("code", 0).put("data", "abc|xyz")).ok.getString("password"));
        assertEquals(0, reply(split, new JSONObject().put("code", 0).put("data", "abc|")).ok.length());
    }
}
