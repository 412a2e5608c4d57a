/*
 * Launching the game runs SDK init through to its callback: the channel and float-ball flag land
 * in SdkState, and init is the last request the server saw.
 */
package com.belnoro.taptap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sdk.state.SdkState;

public class StartTest extends AppTestBase {

    @Test
    public void activityStartRunsInitToTheCallback() {
        launchGame();
        assertEquals("1001", SdkState.instance.channelId);
        assertTrue(SdkState.instance.floatEnabled);
        assertEquals("/apiv3/app/init", server.requests.get(server.requests.size() - 1).optString("path"));
    }
}
