package app.ui.dialog;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient 的自定义类，用于监控和管理 WebView 的加载进度
 */
public class ProgressChromeClient extends WebChromeClient {
    public final WebView webView;

    // 构造器，通过传入 WebView 引用来初始化内部变量 webView
    public ProgressChromeClient(WebView webView) {
        this.webView = webView;
    }

    // 重写 onProgressChanged 方法以处理进度变化
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 首先调用父类（WebChromeClient）的方法
        super.onProgressChanged(view, newProgress);
        // 当加载进度超过90%时，通过 WebView 的 post 方法将显示状态设置为可见
        if (newProgress > 90) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
