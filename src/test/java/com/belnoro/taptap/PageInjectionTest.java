/*
 * Checks what the SDK's web pages receive once they finish loading: the gift center page reached
 * from the float ball, and the red package page opened directly. Each test first puts the game
 * into a state, either a logged-in child who has entered town or a game that is only launched.
 * pageLoaded then fires the WebView client's page-finished callback and reads back the script it
 * evaluated. fromAndroid unwraps that script's argument as JSON, and assertUserAndRole compares it
 * with SdkState. The red package tests also check layout orientation and WebView width in
 * landscape and portrait.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.syvador.game.slsdk.Activity.SLGJCenterActivity;
import com.syvador.game.slsdk.Activity.SLRedPackageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sdk.state.SdkState;

public class PageInjectionTest extends InGameBase {

    /** Finishes loading the page and returns the last script it was given. */
    private static String pageLoaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // The shadow WebView only records the URL, so the page-finished callback is invoked here
        // by hand with that URL, and the test reads whatever script the client evaluates in
        // response.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    private static JSONObject fromAndroid(String js) throws Exception {
        // Fails with the whole script as the message unless it calls getFromAndroid with an object
        // literal. The JSON is the text between the first '(' and the last ')', e.g.
        // javascript:getFromAndroid({"a":1}) gives {"a":1}.
        assertTrue(js, js.startsWith("javascript:getFromAndroid({"));
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
    }

    private void enterTown() {
        // Reports entry_town for ROLE and waits for its log line, so the role fields checked by
        // assertUserAndRole are in the SDK state before a page is opened.
        script(HELPER, "entry_town", "sdk", ROLE);
        await(() -> logged("entry_town上报："));
    }

    private void assertUserAndRole(JSONObject data, String name) throws Exception {
        // Role values come from ROLE and the channel from launch. The ids and token are read live
        // from SdkState, so they match whichever child logged in.
        assertEquals("s9", data.getString("serverid"));
        assertEquals("7", data.getString("role_level"));
        assertEquals("Hero", data.getString("role_name"));
        assertEquals(name, data.getJSONObject("user_data").getString("username"));
        assertEquals(SdkState.instance.cpId, data.getJSONObject("user_small_data").getString("userid"));
        assertEquals(SdkState.instance.getAccessToken(), data.getString("access_token"));
        assertEquals("1001", data.getString("channelid"));
    }

    @Test
    public void gjCenterPageGetsUserAndRoleData() throws Exception {
        String name = loginChild();
        enterTown();
        // Set before tapping, because the test requires the float ball to lead to
        // SLGJCenterActivity, which next() then expects.
        SdkState.instance.isAncientSwordGame = true;
        tapFloatBall();
        SLGJCenterActivity gj = next(game, SLGJCenterActivity.class);
        assertEquals("https://sdk.example/activity/gamegift.html", shadowOf(gj.webView).getLastLoadedUrl());
        assertUserAndRole(fromAndroid(pageLoaded(gj.webView)), name);
        // A name containing %s must reach the page unchanged on a second page-finished call, which
        // also shows the script is rebuilt from current state each time rather than reused.
        SdkState.instance.roleName = "Hero 100%s";
        assertEquals("Hero 100%s", fromAndroid(pageLoaded(gj.webView)).getString("role_name"));
    }

    @Test
    public void redPackageInLandscapeBeforeLoginGetsOnlyDeviceData() throws Exception {
        launchGame();
        // Qualifiers are set before the activity is built, so it is created in landscape.
        RuntimeEnvironment.setQualifiers("land");
        SLRedPackageActivity red = Robolectric.buildActivity(SLRedPackageActivity.class).setup().get();
        assertEquals(LinearLayout.HORIZONTAL, red.layout.getOrientation());
        // In landscape the WebView is half the screen width plus 200 px, e.g. a 1080 px wide
        // screen gives 540 + 200 = 740.
        assertEquals(red.getResources().getDisplayMetrics().widthPixels / 2 + 200, red.webView.getLayoutParams().width);
        String js = pageLoaded(red.webView);
        // Before login the page gets getExtData with backtick-quoted JSON holding extra_data
        // device entries, not the getFromAndroid user and role object.
        assertTrue(js, js.startsWith("javascript:getExtData(`{\"extra_data\":[{"));
        assertTrue(js, js.contains("\"sdkname\":\"taptap\""));
    }

    @Test
    public void redPackageInPortraitInGameGetsUserAndRoleData() throws Exception {
        String name = loginChild();
        enterTown();
        SLRedPackageActivity red = Robolectric.buildActivity(SLRedPackageActivity.class).setup().get();
        assertEquals(LinearLayout.VERTICAL, red.layout.getOrientation());
        // In portrait the layout is vertical and the WebView takes the full width.
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, red.webView.getLayoutParams().width);
        assertUserAndRole(fromAndroid(pageLoaded(red.webView)), name);
    }
}
