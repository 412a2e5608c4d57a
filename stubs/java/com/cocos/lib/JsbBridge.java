// Stand-in for the Cocos engine's JsbBridge, the string channel between the game script and
// Java. App side (what the code calls): setCallback, sendToScript, ICallback.onScript.
// Engine side (what a runner or test uses in place of the script): callFromScript hands a
// script call to the registered callback; sendToScript's messages are kept in order until
// takeSent reads them, and are also passed to a listener set with setScriptListener.
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class JsbBridge {

    private static final String TAG = "JsbBridge";

    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    private static ICallback callback;
    private static ICallback scriptListener;
    private static final List<String[]> sent = new ArrayList<>();

    /** App side: the receiver of the script's calls. */
    public static synchronized void setCallback(ICallback cb) {
        callback = cb;
    }

    /** App side: a message to the script. */
    public static void sendToScript(String arg0, String arg1) {
        ICallback listener;
        synchronized (JsbBridge.class) {
            sent.add(new String[]{arg0, arg1});
            listener = scriptListener;
        }
        Log.d(TAG, "sendToScript " + arg0 + " " + arg1);
        if (listener != null) {
            listener.onScript(arg0, arg1);
        }
    }

    /** Engine side: the script calls the app. Dropped (with a warning) if no callback is set. */
    public static void callFromScript(String arg0, String arg1) {
        ICallback cb;
        synchronized (JsbBridge.class) {
            cb = callback;
        }
        Log.d(TAG, "callFromScript " + arg0 + " " + arg1);
        if (cb == null) {
            Log.w(TAG, "no callback set; script call dropped: " + arg0);
            return;
        }
        cb.onScript(arg0, arg1);
    }

    /** Engine side: every message sent to the script since the last take, oldest first. */
    public static synchronized List<String[]> takeSent() {
        List<String[]> out = new ArrayList<>(sent);
        sent.clear();
        return out;
    }

    /** Engine side: told of each message to the script as it is sent; null to stop. */
    public static synchronized void setScriptListener(ICallback listener) {
        scriptListener = listener;
    }
}
