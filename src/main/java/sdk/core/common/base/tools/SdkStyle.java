package sdk.core.common.base.tools;

import android.graphics.Typeface;

/**
 * SDK提示(toast)的样式
 */
public class SdkStyle {
    public static Typeface typeface;
    public static int textSize;
    public static boolean flag;
    public static int gravity;
    public static int xOffset;
    public static int yOffset;
    public static boolean visible;
    public static boolean clickable;
    public static boolean logEnabled;

    public static void setFlag(boolean flag) {
        SdkStyle.flag = flag;
    }

    public static void setVisible(boolean visible) {
        SdkStyle.visible = visible;
    }

    public static void setClickable(boolean clickable) {
        SdkStyle.clickable = clickable;
    }

    public static void setLogEnabled(boolean logEnabled) {
        SdkStyle.logEnabled = logEnabled;
    }
}
