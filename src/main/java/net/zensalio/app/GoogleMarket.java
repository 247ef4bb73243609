/*
 * Builds a Play Store market URI that points at this app's own package name.
 */
package net.zensalio.app;

import android.content.Context;
import android.net.Uri;

public class GoogleMarket implements Market
{
    @Override
    public Uri getMarketURI(Context context)
    {
        return Uri.parse("market://details?id=" + context.getPackageName());
    }
}
