// Stand-in for the GravityEngine SDK's GELog: info and error lines through android.util.Log
// (a null message is logged as "null").
package cn.belnoro.android.utils;

import android.util.Log;

public class GELog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
