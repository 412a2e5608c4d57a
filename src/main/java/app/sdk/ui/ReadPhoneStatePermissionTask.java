/*
 * Task that asks for READ_PHONE_STATE on the login activity when run.
 */
package app.sdk.ui;

import android.Manifest;

import androidx.core.app.ActivityCompat;

import app.util.callback.Task;

import com.syvador.game.slsdk.Activity.SLLoginActivity;

/**
 * 读取手机权限任务
 */
public class ReadPhoneStatePermissionTask implements Task {

    public final SLLoginActivity activity;

    public ReadPhoneStatePermissionTask(SLLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The call returns at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult with request code 2000.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 2000);
    }
}
