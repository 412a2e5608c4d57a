/*
 * A WebView that pins its horizontal scroll at zero, so its content can only move vertically.
 */
package com.syvador.game.slsdk.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SLWebView extends WebView {

    public SLWebView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SLWebView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SLWebView(final Context context) {
        super(context);
    }

    /**
     * Moving back to x = 0 fires onScrollChanged once more with l = 0. The nested scrollTo(0, t)
     * then finds no change and stops, so this does not recurse endlessly.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        //禁止横向滚动，只保留纵向位置。
        scrollTo(0,t);
    }
}
