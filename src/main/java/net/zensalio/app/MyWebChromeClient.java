/*
 * Relays WebView page-load progress to a ProgressListener before the default handling runs; the
 * listener is called without a null check, so the constructor needs a non-null one.
 */
package net.zensalio.app;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {

    private ProgressListener mListener;

    MyWebChromeClient(ProgressListener listener) {
        super();
        mListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        mListener.onUpdateProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    public interface ProgressListener {
        public void onUpdateProgress(int progressValue);
    }
}
