/*
 * Stores the given ISdkHelper in ReflectionHelper.handle before starting its initSDK.
 */
package com.jalrazo;

import android.app.Activity;

public class SdkHelper {

    // 交给脚本桥接使用的渠道 SDK，并初始化
    public static void initSDK(ISdkHelper helper, Activity activity) {
        ReflectionHelper.handle = helper;
        helper.initSDK(activity);
    }
}
