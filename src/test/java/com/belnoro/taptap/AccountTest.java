/*
 * Robolectric tests of the account flow after login, driven through LoginFlowBase helpers against
 * the stub SdkServer. They cover how the number of child accounts picks the next screen, the child
 * list screen with its create, rename, enter and switch actions, logout, float ball dragging and
 * edge snapping, the real-name dialog, and play-time checks. Several tests flip SdkState flags
 * such as constRealName, preventMystery and floatEnabled, and the dialog and screen assertions
 * depend on the order in which those flags are set relative to login.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.sdk.ui.AccountEditClickListener;
import app.ui.dialog.FloatBall;
import app.ui.dialog.SdkUtil;

import cn.belnoro.android.GravityEngineSDK;

import com.qq.e.comm.managers.GDTAdSdk;
import com.syvador.game.slsdk.Activity.SLAccountActivity;
import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.Activity.SLPeronsalActivity;
import com.syvador.game.slsdk.R;
import com.syvador.game.slsdk.model.SLUser;
import com.syvador.game.slsdk.sdk.SLGameSDK;

import java.util.Calendar;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sdk.state.SdkState;
import stubs.server.SdkServer;

public class AccountTest extends LoginFlowBase {
    /**
     * An id number the stub server accepts. realNameDialogChecksAndRefusal shows that the same
     * digits with the last one changed are refused.
     */
    private static final String ADULT_ID = "110101199003070011";

    /**
     * Only peeks at the started activity without removing it, so callers call
     * getNextStartedActivity afterwards before checking the next screen.
     */
    private String startedScreen() {
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).peekNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Waits for the adapter, so the list rows exist before a test reads or clicks them.
     */
    private SLAccountActivity childList() {
        startedScreen();
        SLAccountActivity list = next(game, SLAccountActivity.class);
        await(() -> list.adapter != null);
        return list;
    }

    /**
     * Waits until a dialog is showing that contains viewId, which tells apart dialogs that share
     * ids such as dialog_done.
     */
    private Dialog awaitDialog(int viewId) {
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(viewId) != null);
        return dialog();
    }

    /**
     * After the state checks, idle() runs pending work so that the logout log line has been
     * written before it is checked.
     */
    private void assertLoggedOut() {
        assertEquals("", SdkState.instance.cpId);
        assertEquals("", SdkState.instance.getAccessToken());
        assertFalse(FloatBall.isShowing);
        idle();
        assertTrue(logged("sdk退出成功"));
    }

    @Test
    public void oneChildLogsStraightInAndTellsTheGame() throws Exception {
        // Records the GDTAdSdk event count first, so that only events from this login are
        // searched.
        int gdt = GDTAdSdk.events.size();
        SdkServer.Account a = inGame(account(1, ""));
        String child = a.children.get(0).userid;
        // The login_call payload is a JSON array after the prefix, holding the child user id, the
        // cp access token, a number and the string "account".
        String call = toScript().stream().filter(s -> s.startsWith("sdk.login_call ")).findFirst().get();
        JSONArray args = new JSONArray(call.substring("sdk.login_call ".length()));
        assertEquals(child, args.getString(0));
        assertEquals(SdkState.instance.cpAccessToken, args.getString(1));
        assertTrue(args.getInt(2) > 86000);
        assertEquals("account", args.getString(3));
        assertEquals(child, SdkState.instance.cpId);
        assertTrue(GravityEngineSDK.events.contains("trackRegisterEvent() user=" + child));
        assertTrue(GDTAdSdk.events.subList(gdt, GDTAdSdk.events.size()).toString().contains("start("));
        assertTrue(FloatBall.isShowing);
        assertTrue(FloatBall.instance.floatView.isAttachedToWindow());
    }

    @Test
    public void childCountDecidesTheNextScreen() {
        launchGame();
        loginByToken(account(2, ""));
        // Two children open the child list. Zero children open the login screen.
        assertEquals(SLAccountActivity.class.getName(), startedScreen());
        // Consumes the started screen, so the next startedScreen sees only the screen that login
        // starts.
        shadowOf(game).getNextStartedActivity();
        loginByToken(account(0, ""));
        assertEquals(SLLoginActivity.class.getName(), startedScreen());
        shadowOf(game).getNextStartedActivity();
        // With constRealName set, the real-name dialog comes first, and no screen starts until it
        // is completed.
        SdkState.instance.constRealName = true;
        SdkServer.Account real = account(2, "");
        loginByToken(real);
        Dialog d = awaitDialog(R.id.real_name_done);
        assertNull(shadowOf(game).peekNextStartedActivity());
        ((EditText) d.findViewById(R.id.real_name_realname)).setText("王五");
        ((EditText) d.findViewById(R.id.real_name_code)).setText(ADULT_ID);
        click(d.findViewById(R.id.real_name_done));
        assertEquals(SLAccountActivity.class.getName(), startedScreen());
        shadowOf(game).getNextStartedActivity();
        SdkState.instance.constRealName = false;
        // With preventMystery set, the play-time dialog appears instead, and neither a screen nor
        // a child login follows.
        SdkState.instance.preventMystery = true;
        loginByToken(account(2, ""));
        d = awaitDialog(R.id.dialog_done);
        assertEquals("切换账号", text(d, R.id.dialog_done));
        idle();
        assertNull(shadowOf(game).peekNextStartedActivity());
        assertFalse(childIn());
    }

    @Test
    public void childListEntersTheGameWithTheChosenChild() {
        launchGame();
        SdkServer.Account a = account(2, "");
        loginByToken(a);
        SLAccountActivity list = childList();
        // When the list is opened straight from login, the back button is hidden, so the player
        // must pick a child.
        assertEquals(View.GONE, list.backButton.getVisibility());
        assertEquals("我的账号:" + a.username, list.accountName.getText().toString());
        View second = row(list.accountList, 1);
        assertEquals("小号2", ((TextView) second.findViewById(R.id.child_item_name)).getText().toString());
        click(second.findViewById(R.id.child_item_enter));
        assertTrue(list.isFinishing());
        await(this::childIn);
        // The login_call and the welcome toast are checked only after later(300).
        later(300);
        assertSent("sdk.login_call [\"" + a.children.get(1).userid + "\"");
        assertEquals("欢迎进入游戏," + a.nickname, toast());
        assertTrue(FloatBall.isShowing);
    }

    @Test
    public void childListAsksBeforeLeavingTheGame() {
        addChild(inGame(account(1, "")));
        SdkUtil.openAccountActivity();
        SLAccountActivity list = childList();
        // When opened from inside the game, back is shown and row 0 has no enter button. Entering
        // another child first asks for confirmation: cancel keeps the current login, and done logs
        // out.
        assertEquals(View.VISIBLE, list.backButton.getVisibility());
        assertEquals(View.GONE, row(list.accountList, 0).findViewById(R.id.child_item_enter).getVisibility());
        View enter = row(list.accountList, 1).findViewById(R.id.child_item_enter);
        click(enter);
        Dialog d = awaitDialog(R.id.dialog_cancel);
        assertEquals("你将要离开游戏，请确认", text(d, R.id.dialog_content));
        click(d.findViewById(R.id.dialog_cancel));
        assertFalse(d.isShowing());
        assertTrue(childIn());
        click(enter);
        click(awaitDialog(R.id.dialog_done).findViewById(R.id.dialog_done));
        assertTrue(list.isFinishing());
        assertLoggedOut();
    }

    @Test
    public void childListCreatesAndRenamesChildren() {
        launchGame();
        SdkServer.Account a = account(2, "");
        loginByToken(a);
        SLAccountActivity list = childList();
        click(list.addLayout);
        Dialog add = list.addDialog;
        TextView name = add.findViewById(R.id.child_modify_name_text);
        toastAfterClick(add.findViewById(R.id.child_modify_done), "请输入小号名称");
        name.setText("新的小号");
        click(add.findViewById(R.id.child_modify_done));
        await(() -> "创建成功".equals(toast()));
        assertFalse(add.isShowing());
        // The new child is the server's third child but is shown in row 0.
        assertEquals(3, a.children.size());
        assertEquals("新的小号", a.children.get(2).remark);
        assertEquals(3, list.adapter.getItemCount());
        assertEquals("新的小号", ((TextView) row(list.accountList, 0).findViewById(R.id.child_item_name)).getText().toString());
        click(list.addLayout);
        View done = list.addDialog.findViewById(R.id.child_modify_done);
        TextView rename = list.addDialog.findViewById(R.id.child_modify_name_text);
        // The listener is replaced with rename mode (false) for list.accounts.get(1), which is the
        // server's first child. After the new child took row 0, that child sits in row 1.
        done.setOnClickListener(new AccountEditClickListener(list, false, rename, list.accounts.get(1)));
        toastAfterClick(done, "请输入昵称");
        rename.setText("改名");
        click(done);
        await(() -> "修改成功".equals(toast()));
        assertEquals("改名", a.children.get(0).remark);
        assertEquals("改名", ((TextView) row(list.accountList, 1).findViewById(R.id.child_item_name)).getText().toString());
        click(list.addLayout);
        click(list.addDialog.findViewById(R.id.child_modify_cancel));
        assertFalse(list.addDialog.isShowing());
    }

    @Test
    public void childListBackReturnsToGameAndSwitchLogsOut() {
        inGame(account(1, ""));
        // The ball is dismissed first, so the VISIBLE check after pressing back shows that back
        // brings it back.
        SLGameSDK.instance.dismissFloatView();
        SdkUtil.openAccountActivity();
        SLAccountActivity list = childList();
        click(list.backButton);
        assertTrue(list.isFinishing());
        assertEquals(View.VISIBLE, FloatBall.instance.floatView.getVisibility());
        SdkUtil.openAccountActivity();
        list = childList();
        click(list.changeButton);
        Dialog d = awaitDialog(R.id.dialog_cancel);
        assertEquals("是否切换账号", text(d, R.id.dialog_content));
        click(d.findViewById(R.id.dialog_cancel));
        // Cancelling the switch prompt closes only the dialog and leaves the list open.
        assertFalse(d.isShowing() || list.isFinishing());
        click(list.changeButton);
        click(awaitDialog(R.id.dialog_done).findViewById(R.id.dialog_done));
        assertTrue(list.isFinishing());
        assertLoggedOut();
    }

    @Test
    public void logoutClearsStateRemovesBallAndCallsBack() {
        inGame(account(1, ""));
        View ball = FloatBall.instance.floatView;
        // Logout sent the way the script bridge sends it. It clears tokens, the user and
        // userEntries, drops the FloatBall reference and detaches its view.
        script(HELPER, "logout", "sdk");
        assertLoggedOut();
        assertEquals("", SdkState.instance.cpAccessToken);
        assertEquals("", SdkState.instance.user.getUserid());
        assertTrue(SdkState.instance.userEntries.isEmpty());
        assertNull(SLGameSDK.instance.floatBall);
        assertFalse(ball.isAttachedToWindow());
    }

    private void touch(View v, int action, float x, float y) {
        // Both time arguments are 0; the event is recycled after dispatch because obtain takes it
        // from a shared pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void floatBallDragsSnapsHalfHidesAndOpensCenter() throws Exception {
        inGame(account(1, ""));
        FloatBall ball = FloatBall.instance;
        View v = ball.floatView;
        touch(v, MotionEvent.ACTION_DOWN, 10, 200);
        touch(v, MotionEvent.ACTION_MOVE, 210, 300);
        // A move of 200 in x places the ball at x 200, and it ends at y 260.
        assertEquals(200, ball.layoutParams.x);
        assertEquals(260, ball.layoutParams.y);
        touch(v, MotionEvent.ACTION_MOVE, -400, 300);
        // Dragging far past the left edge clamps x to 0, and dragging past the right edge clamps
        // it to screenWidth minus the ball width.
        assertEquals(0, ball.layoutParams.x);
        touch(v, MotionEvent.ACTION_MOVE, 230, 300);
        assertTrue(v.getWidth() > 0);
        assertEquals(ball.screenWidth - v.getWidth(), ball.layoutParams.x);
        touch(v, MotionEvent.ACTION_MOVE, 134, 300);
        // Drag releases wait 160 ms before ACTION_UP, while the tap that opens the center releases
        // at once.
        Thread.sleep(160);
        touch(v, MotionEvent.ACTION_UP, 134, 300);
        // the snap timer moves the ball from x 200 to the right edge, then cancels itself
        await(() -> ball.layoutParams.x == ball.screenWidth - v.getWidth());
        Thread.sleep(50);
        int snapped = ball.layoutParams.x;
        // After about five seconds idle the ball moves further right, partly off screen.
        later(5000);
        int hidden = ball.layoutParams.x;
        assertTrue(hidden > snapped);
        touch(v, MotionEvent.ACTION_DOWN, 300, 300);
        touch(v, MotionEvent.ACTION_UP, 300, 300);
        assertEquals(View.INVISIBLE, v.getVisibility());
        // The tap hides the view, shifts x back left by half the ball width and opens
        // SLPeronsalActivity with type 1.
        assertEquals(hidden - v.getWidth() / 2, ball.layoutParams.x);
        Intent center = shadowOf(game).getNextStartedActivity();
        assertEquals(SLPeronsalActivity.class.getName(), center.getComponent().getClassName());
        assertEquals(1, center.getIntExtra("type", 0));
    }

    @Test
    public void floatBallReleasedAgainWhileSnappingGoesToTheNewEdge() throws Exception {
        inGame(account(1, ""));
        FloatBall ball = FloatBall.instance;
        View v = ball.floatView;
        touch(v, MotionEvent.ACTION_DOWN, 0, 200);
        touch(v, MotionEvent.ACTION_MOVE, 240, 200);
        Thread.sleep(160);
        touch(v, MotionEvent.ACTION_UP, 240, 200);
        // dragged back to the left half and released before the first snap lands on the right
        touch(v, MotionEvent.ACTION_MOVE, 80, 200);
        touch(v, MotionEvent.ACTION_UP, 80, 200);
        // The ball ends at the left edge and still reads 0 after 200 ms, so the first snap does
        // not pull it back to the right.
        await(() -> ball.layoutParams.x == 0);
        Thread.sleep(200);
        assertEquals(0, ball.layoutParams.x);
    }

    @Test
    public void floatBallOnlyWhenEnabledAndBackAfterRelogin() {
        launchGame();
        SdkState.instance.floatEnabled = false;
        inGame(account(1, ""));
        // With floatEnabled false, login creates no FloatBall at all.
        assertNull(FloatBall.instance);
        SdkState.instance.floatEnabled = true;
        script(HELPER, "logout", "sdk");
        inGame(account(1, ""));
        View ball = FloatBall.instance.floatView;
        assertTrue(ball.isAttachedToWindow());
        script(HELPER, "logout", "sdk");
        assertFalse(ball.isAttachedToWindow());
        inGame(account(1, ""));
        assertTrue(FloatBall.isShowing);
        // The same view captured before the logout is attached again after the next login, so the
        // ball's view is reused rather than rebuilt.
        assertTrue(ball.isAttachedToWindow());
    }

    private Dialog realNameDialogAfterLogin(SdkServer.Account a) {
        launchGame();
        // constRealName is set before login so the real-name dialog appears instead of the ball.
        SdkState.instance.constRealName = true;
        loginByToken(a);
        return awaitDialog(R.id.real_name_done);
    }

    @Test
    public void realNameDialogVerifiesThenShowsTheBall() {
        SdkServer.Account a = account(1, "");
        Dialog d = realNameDialogAfterLogin(a);
        assertFalse(FloatBall.isShowing);
        ((EditText) d.findViewById(R.id.real_name_realname)).setText("张三");
        ((EditText) d.findViewById(R.id.real_name_code)).setText(ADULT_ID);
        click(d.findViewById(R.id.real_name_done));
        await(() -> "实名认证成功！".equals(toast()));
        // On success the server stores the id for the logged-in userid, the local user is marked
        // real, the dialog closes, and the ball appears only after later(300).
        assertEquals(ADULT_ID, a.idCard);
        assertEquals(a.userid, server.lastRequest("/realname").optString("userid"));
        assertTrue(SdkState.instance.user.getIs_real());
        assertFalse(d.isShowing());
        later(300);
        assertTrue(FloatBall.isShowing);
    }

    @Test
    public void realNameDialogChecksAndRefusal() {
        SdkServer.Account a = account(1, "");
        Dialog d = realNameDialogAfterLogin(a);
        View done = d.findViewById(R.id.real_name_done);
        EditText name = d.findViewById(R.id.real_name_realname);
        // A name of only spaces is refused like an empty one.
        name.setText("  ");
        toastAfterClick(done, "请输入真实姓名");
        name.setText("张三");
        toastAfterClick(done, "请输入身份证号码");
        assertTrue(done.isEnabled());
        ((EditText) d.findViewById(R.id.real_name_code)).setText("110101199003070012");
        click(done);
        await(() -> "实名失败,请重试!".equals(toast()));
        // After a refusal the confirm button stays disabled, the dialog stays open, and the server
        // keeps an empty idCard. The button is enabled again after later(3000).
        assertFalse(done.isEnabled());
        assertTrue(d.isShowing());
        assertEquals("", a.idCard);
        later(3000);
        assertTrue(done.isEnabled());
    }

    @Test
    public void outsidePlayTimeAuthDialogSwitchesAccount() {
        launchGame();
        SdkState.instance.preventMystery = true;
        inGame(account(1, ""));
        // With preventMystery set before login, the play-time dialog appears and the ball is not
        // shown. Its done button logs out.
        Dialog d = awaitDialog(R.id.dialog_done);
        assertEquals("当前不在可游戏时段，请在规定时间内进入游戏", text(d, R.id.dialog_content));
        assertEquals("退出游戏", text(d, R.id.dialog_cancel));
        assertFalse(FloatBall.isShowing);
        click(d.findViewById(R.id.dialog_done));
        assertFalse(d.isShowing());
        assertLoggedOut();
    }

    @Test
    public void playTimeFollowsTheAllowedHoursOfServerTime() {
        launchGame();
        SLUser u = SdkState.instance.user;
        assertTrue(SdkUtil.isInPlayTime());
        SdkState.instance.preventMystery = true;
        u.setIsAllowEnterGame(true);
        long now = System.currentTimeMillis() / 1000;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Worked example: at hour 9, other is 21. The window "21-21" with the server time set to
        // now fails, and moving the server time 12 hours ahead makes it pass while "9-9" fails.
        // This shows that the hour comes from the server time, not the device clock.
        int other = (hour + 12) % 24;
        u.setTime(String.valueOf(now));
        u.setTimeQuantum(hour + "-" + hour);
        assertTrue(SdkUtil.isInPlayTime());
        u.setTimeQuantum("");
        assertTrue(SdkUtil.isInPlayTime());
        // The dialog count starts at 1 and rises only on failed checks: one failure brings it to 2
        // and two more bring it to 4.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        u.setTimeQuantum(other + "-" + other);
        assertFalse(SdkUtil.isInPlayTime());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        u.setTime(String.valueOf(now + 12 * 3600));
        assertTrue(SdkUtil.isInPlayTime());
        u.setTimeQuantum(hour + "-" + hour);
        assertFalse(SdkUtil.isInPlayTime());
        // With isAllowEnterGame false the check fails even though time and window would match.
        u.setIsAllowEnterGame(false);
        u.setTime(String.valueOf(now));
        assertFalse(SdkUtil.isInPlayTime());
        assertEquals(4, ShadowDialog.getShownDialogs().size());
    }
}
