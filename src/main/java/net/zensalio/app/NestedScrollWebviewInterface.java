/*
 * Holds the callback type NestedWebView calls with its new and old scroll offsets.
 */
package net.zensalio.app;

public interface NestedScrollWebviewInterface {

    interface OnScrollChangedCallback {
        void onScroll(NestedWebView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
