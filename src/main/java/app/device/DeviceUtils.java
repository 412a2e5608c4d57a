/*
 * Static device helpers. One reads the phone's IMEI through TelephonyManager using the SDK's
 * shared context, and the other upper-cases a string's first character.
 */
package app.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.syvador.game.slsdk.sdk.SLGameSDK;

import app.ui.dialog.SdkUtil;

/**
 * 设备工具
 */
public class DeviceUtils {
    /**
     * 获取imei，无权限或获取出错时返回空字符串。
     *
     * @return 设备号
     */
    public static String getImei() {
        int hasPermission = ContextCompat.checkSelfPermission(SLGameSDK.context, Manifest.permission.READ_PHONE_STATE);
        // If READ_PHONE_STATE is not granted, the method returns "" before touching
        // TelephonyManager.
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        try {
            TelephonyManager tm = (TelephonyManager)SLGameSDK.context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null device ID is returned as "". A SecurityException falls through to the final
            // return "".
            return SdkUtil.nullToEmpty(tm.getDeviceId());
        } catch (SecurityException e) {
            SdkUtil.logDebug("获取imei报错");
        }

        return "";
    }

    /**
     * 将字符串首字母大写
     *
     * @param string 字符串
     * @return 首字母大写
     */
    public static String capitalizeFirst(String string) {
        if ((string == null) || (string.length() == 0)) {
            return "";
        }
        if (Character.isUpperCase(string.charAt(0))) {
            return string;
        }
        // Example: "abc" gives "Abc". A first character with no upper-case form, as in "1ab",
        // comes back unchanged.
        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }
}
