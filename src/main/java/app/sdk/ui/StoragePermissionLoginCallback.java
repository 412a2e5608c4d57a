/*
 * On success it decides, from SdkState.instance.openPermission and the WRITE_EXTERNAL_STORAGE
 * grant, whether to take a screenshot and whether to log in with the account and password captured
 * at construction. Failure only shows the server message when one is present.
 */
package app.sdk.ui;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.sdk.SdkHelper;
import sdk.state.SdkState;

import com.syvador.game.slsdk.Activity.SLLoginActivity;
import com.syvador.game.slsdk.callback.SLResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import static app.ui.dialog.SdkUtil.nullToEmpty;

/**
 * 存储权限过后的登录回调
 */
public class StoragePermissionLoginCallback implements SLResponseCallback {
    public final SLLoginActivity activity;
    public final String account;
    public final String password;

    public StoragePermissionLoginCallback(SLLoginActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void success(JSONObject res) {
        // With openPermission false, login requires the permission to be granted already: if it is
        // missing, the permission is requested and the method returns without logging in; if it is
        // granted, a screenshot is taken and then the login runs.
        if (!SdkState.instance.openPermission) {
            // 验证是否有存储权限，没有则申请权限且不登录
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions only starts the dialog; the answer arrives later in the
                // activity's onRequestPermissionsResult with code 1000, and nothing here retries
                // the login.
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1000);
            } else {
                SdkHelper.captureScreenshot(activity);
                activity.loginWithPassword(true, account, password);
            }
            return;
        }

        // 验证是否有存储权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, 1000);
        } else {
            SdkHelper.captureScreenshot(activity);
        }
        // With openPermission true, login runs at once whether or not the permission is granted,
        // without waiting for the dialog; only the screenshot depends on the grant.
        activity.loginWithPassword(true, account, password);
    }

    @Override
    public void failure(JSONObject res) {
        try {
            // A failure response without a message key is ignored, with no toast and no log entry.
            String errMsg = res.getString("message");
            SdkHelper.showToast(nullToEmpty(errMsg));
        } catch (JSONException ignored) {
        }
    }
}
