/*
 * Builds accounts with children straight into the server object's maps and seeds stored login
 * tokens in shared preferences, so each account test starts from a known state. account, addChild
 * and newPhone all draw on one static counter, so usernames, child ids and phone numbers stay
 * distinct within a run. inGame chains launchGame, loginByToken (which calls storeToken) and a
 * wait on childIn. The remaining helpers read toasts, dialogs, list rows and script output for
 * assertions.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvador.game.slsdk.Activity.SLLoginActivity;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdk.state.SdkState;
import stubs.server.SdkServer;

/** Accounts on the server stand-in and the login flows the account tests start from. */
public abstract class LoginFlowBase extends AppTestBase {
    /**
     * Static, so it keeps counting across tests in the same JVM and never hands out an id twice.
     */
    private static int nextId = 7_310_000;

    protected SdkServer.Account account(int children, String phone) {
        SdkServer.Account a = new SdkServer.Account();
        a.userid = String.valueOf(nextId++);
        a.username = "lf" + a.userid;
        a.password = "pw" + a.userid;
        a.nickname = "nick" + a.userid;
        a.phone = phone;
        for (int i = 0; i < children; i++) {
            addChild(a);
        }
        server.accounts.put(a.username, a);
        return a;
    }

    protected SdkServer.Child addChild(SdkServer.Account a) {
        SdkServer.Child c = new SdkServer.Child();
        c.userid = String.valueOf(nextId++);
        c.username = "c" + c.userid;
        // The size is read before the add, so the first child gets suffix 1, the second 2, and so
        // on.
        c.nickname = "小号" + (a.children.size() + 1);
        c.owner = a;
        a.children.add(c);
        return c;
    }

    protected String newPhone() {
        // Post-increment adds the current value, then advances it: with nextId 7,310,000 this
        // gives 17,310,000, so the result is "13917310000", the 11 digits the phone checks require
        // while nextId stays below 90,000,000.
        return "139" + (nextId++ + 10_000_000);
    }

    /** Stores a server-valid token for the account as a previous login would, expiring in seconds. */
    protected String storeToken(SdkServer.Account a, long seconds) {
        SdkServer.Token t = new SdkServer.Token();
        t.token = "tk" + a.userid + System.nanoTime();
        t.account = a;
        t.loginType = "account";
        // The server side always accepts the token for an hour; only the client-side EXPIRE_TIME
        // below uses seconds, so a negative value makes the app treat the token as expired while
        // the server would still take it.
        t.expiresAt = System.currentTimeMillis() / 1000 + 3600;
        server.tokens.put(t.token, t);
        // commit() writes synchronously, so the next login call already reads the token.
        prefs("LOGIN_USER_DATA").edit().putString("ACCESS_TOKEN", t.token)
                .putString("EXPIRE_TIME", String.valueOf(System.currentTimeMillis() / 1000 + seconds)).commit();
        return t.token;
    }

    protected SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, 0);
    }

    /** `sdk login` with a stored token; waits until the user info is loaded. */
    protected void loginByToken(SdkServer.Account a) {
        storeToken(a, 3600);
        script(HELPER, "login", "sdk");
        // Waits for both the user name and the loaded user data, because the state can report the
        // user before userData arrives.
        await(() -> a.username.equals(SdkState.instance.user.getUsername()) && SdkState.instance.userData != null
                && SdkState.instance.userData.contains(a.userid));
    }

    /** Launches, logs in by token the account with one child and waits until the child plays, ball shown. */
    protected SdkServer.Account inGame(SdkServer.Account a) {
        if (game == null) {
            launchGame();
        }
        loginByToken(a);
        await(this::childIn);
        later(300);
        return a;
    }

    protected boolean childIn() {
        return SdkState.instance.cpAccessToken != null && !SdkState.instance.cpAccessToken.isEmpty();
    }

    protected SLLoginActivity loginScreen() {
        script(HELPER, "login", "sdk");
        SLLoginActivity screen = next(game, SLLoginActivity.class);
        // Only with fast register is the quick account field filled in; otherwise the quick mode
        // is hidden and this wait would never end.
        if (SdkState.instance.fastRegister) {
            await(() -> screen.quickAccountText.getText().length() > 0);
        }
        return screen;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void toastAfterClick(View view, String expected) {
        // Clearing first means only a toast shown by this click is compared, not one left from an
        // earlier step.
        ShadowToast.reset();
        click(view);
        org.junit.Assert.assertEquals(expected, toast());
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Lays the list out so its rows exist, and returns row i. */
    protected View row(RecyclerView list, int i) {
        // Fixed 800 by 1600 exact specs give the list a size, so layout creates row views;
        // findViewByPosition returns null for a row that was not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list.getLayoutManager().findViewByPosition(i);
    }

    protected boolean sentContains(List<String> sent, String text) {
        for (String s : sent) {
            if (s.contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected void assertSent(String text) {
        List<String> sent = toScript();
        assertTrue(text + " not in " + sent, sentContains(sent, text));
    }
}
