// Stand-in for the Cocos engine's CocosHelper: only runOnGameThread, which the app uses to
// send messages to the game script. This plain engine has no separate game thread, so the
// task runs at once on the calling thread.
package com.cocos.lib;

public class CocosHelper {

    public static void runOnGameThread(Runnable task) {
        task.run();
    }
}
