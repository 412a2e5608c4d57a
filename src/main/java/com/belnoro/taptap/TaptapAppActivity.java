/*
 * Game activity whose initSdkHelper override passes a new SdkHelperTaptap and this activity to
 * SdkHelper.initSDK. It also forwards permission results to SLGameSDK after the base class has
 * handled them.
 */
package com.belnoro.taptap;

import android.os.Bundle;
import android.util.Log;

import com.jalrazo.SdkHelper;
import com.cocos.game.AppActivity;
import com.syvador.game.slsdk.sdk.SLGameSDK;

public class TaptapAppActivity extends AppActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("TaptapAppActivity", "onCreate");
    }

    @Override
    protected void initSdkHelper() {
        Log.d("TaptapAppActivity", "initSdkHelper");
        // A new helper is made on each call, so its ad map and login state start empty.
        SdkHelper.initSDK(new SdkHelperTaptap(), this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after the base handler, so both see every permission result.
        SLGameSDK.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
