// Stand-in for the GDT user-action SDK's GDTAction: init, the user id and named actions.
// events records what it is told, ActionUtils' calls included.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {

    private static final String TAG = "GDTAction";

    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static String userUniqueId;

    public static void init(Context context, String userActionSetId, String secretKey) {
        record("init(" + userActionSetId + ")");
    }

    public static void setUserUniqueId(String id) {
        synchronized (GDTAction.class) {
            userUniqueId = id;
        }
        record("setUserUniqueId(" + id + ")");
    }

    public static void logAction(String actionType) {
        record("logAction(" + actionType + ")");
    }

    /** Stand-in's own: the id given to setUserUniqueId, or null. */
    public static synchronized String getUserUniqueId() {
        return userUniqueId;
    }

    static void record(String event) {
        String line = event + " user=" + getUserUniqueId();
        events.add(line);
        Log.d(TAG, line);
    }
}
