/*
 * Global toast settings read by SdkHelper.showToast. Every field starts at its Java default of 0
 * or false, so toasts stay hidden until setVisible(true) is called.
 */
package sdk.core.common.base.tools;

/**
 * SDK提示(toast)的样式
 */
public class SdkStyle {
    public static int textSize;
    /**
     * With the value 0, showToast keeps the platform's default position and ignores both offsets.
     */
    public static int gravity;
    public static int xOffset;
    public static int yOffset;
    public static boolean visible;
    public static boolean clickable;
    public static boolean logEnabled;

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
