/*
 * Contract for producing an app-store URI for the app that owns the given context.
 */
package net.zensalio.app;

import android.content.Context;
import android.net.Uri;

public interface Market
{
    public Uri getMarketURI(Context context);
}
