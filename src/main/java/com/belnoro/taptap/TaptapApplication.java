/*
 * Application that, after SLApplication's own setup, initializes GDTAdSdk without starting it;
 * SdkHelperTaptap starts it after login.
 */
package com.belnoro.taptap;

import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.syvador.game.slsdk.SLApplication;

public class TaptapApplication extends SLApplication {

    @Override
    public void onCreate() {

        super.onCreate();
        Log.d("TaptapApplication", "YOUR_GDT_APP_ID");
        GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");
    }
}
