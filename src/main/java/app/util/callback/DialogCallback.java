package app.util.callback;

/**
 * 弹窗确认回调
 */
public interface DialogCallback {
    /**
     * 弹窗完成
     */
    void onConfirmed();
}
