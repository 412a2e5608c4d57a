/*
 * Checks role event reporting. create_role, lv_up and entry_town reach the test server as
 * createrole, roleup and enter reports for the logged-in child, and are refused when no child is
 * in game. pay_up tracks the payment in the analytics events once logged in. reportsOf filters
 * server reports by userid so only the given child's reports count.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.belnoro.android.GravityEngineSDK;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import sdk.state.SdkState;

public class RoleReportTest extends InGameBase {

    private List<JSONObject> reportsOf(String userid) {
        return server.reports.stream().filter(r -> r.optString("userid").equals(userid)).toList();
    }

    @Test
    public void roleEventsReachTheServerUnderTheirEventNames() throws Exception {
        loginChild();
        String child = SdkState.instance.cpId;
        script(HELPER, "create_role", "sdk", ROLE);
        // Each report is awaited before the next event is sent, so the three are listed in call
        // order.
        await(() -> reportsOf(child).size() == 1);
        // Level 8 is made by editing the level in the ROLE JSON string.
        script(HELPER, "lv_up", "sdk", ROLE.replace("\"7\"", "\"8\""));
        await(() -> reportsOf(child).size() == 2);
        script(HELPER, "entry_town", "sdk", ROLE);
        await(() -> reportsOf(child).size() == 3);
        List<JSONObject> reports = reportsOf(child);
        assertEquals(List.of("createrole", "roleup", "enter"), reports.stream().map(r -> r.optString("event")).toList());
        JSONObject first = reports.get(0);
        assertEquals("r1 Hero 7 2 s9 S9", String.join(" ", first.getString("roleid"), first.getString("rolename"),
                first.getString("rolelevel"), first.getString("viplevel"), first.getString("serverid"), first.getString("servername")));
        assertEquals("8", reports.get(1).getString("rolelevel"));
    }

    @Test
    public void roleEventsAreRefusedWithoutAChildInGame() {
        launchGame();
        // Neither refusal may send an event request to the server.
        int before = count("/report/event/");
        script(HELPER, "create_role", "sdk", ROLE);
        assertTrue(logged("create_role上报失败：{\"code\":\"-1\",\"message\":\"小号未登录\"}"));
        loginChild();
        // After logout no child is in game, so lv_up is refused with the same message.
        script(HELPER, "logout", "sdk");
        script(HELPER, "lv_up", "sdk", ROLE);
        assertTrue(logged("lv_up上报失败：{\"code\":\"-1\",\"message\":\"小号未登录\"}"));
        assertEquals(before, count("/report/event/"));
    }

    @Test
    public void payUpTracksThePayInCentsOnceLoggedIn() {
        launchGame();
        // Before login, pay_up fails inside the reflective call and nothing is tracked.
        script(HELPER, "pay_up", "sdk", ROLE, "{\"orderid\":\"o-0\",\"amount\":6,\"goodsName\":\"Gems\"}");
        assertTrue(seen("InvocationTargetException"));
        assertTrue(GravityEngineSDK.events.isEmpty());
        loginChild();
        script(HELPER, "pay_up", "sdk", ROLE, "{\"orderid\":\"o-15\",\"amount\":6,\"goodsName\":\"Gems\"}");
        // An amount of 6 is tracked as 600 CNY, with the child's id as the analytics user.
        assertTrue(GravityEngineSDK.events.toString(),
                GravityEngineSDK.events.contains("trackPayEvent(600, CNY, o-15, Gems, ) user=" + SdkState.instance.cpId));
    }
}
