/*
 * Main game activity: on creation it publishes itself through a static getter, calls
 * ReflectionHelper.init, then runs the initSdkHelper hook.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

import com.jalrazo.ReflectionHelper;

/**
 * 游戏主界面：注册脚本桥接，由渠道子类通过 initSdkHelper 安装 SDK
 */
public class AppActivity extends Activity {

    /**
     * Null until the first onCreate runs, and replaced by each newer instance.
     */
    private static AppActivity appActivity;

    public static AppActivity getAppActivity() {
        return appActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appActivity = this;
        ReflectionHelper.init();
        initSdkHelper();
    }

    /**
     * Empty by default; it runs after ReflectionHelper.init, so an override can rely on that
     * setup.
     */
    protected void initSdkHelper() {
    }
}
