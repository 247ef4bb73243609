/*
 * Lets other code follow a WebView's scrolling: the setter stores a single callback, and
 * onScrollChanged passes the view and its new and old offsets to it.
 */
package net.zensalio.app;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// A WebView that reports each change of its scroll position to its OnScrollChangedCallback
public class NestedWebView extends WebView {

    /**
     * Holds at most one listener: it is null until set, and each call to the setter replaces the
     * previous one.
     */
    private NestedScrollWebviewInterface.OnScrollChangedCallback mOnScrollChangedCallback;

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(NestedScrollWebviewInterface.OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The base class handles the change before the listener sees it. With no callback set,
        // scrolling goes on without a report.
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }
}
