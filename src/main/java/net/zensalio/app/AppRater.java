package net.zensalio.app;

import android.content.Context;
import android.content.Intent;

public class AppRater
{
    /**
     * Static and shared, so every rateNow call goes to the same store target.
     */
    private static final Market market = new GoogleMarket();

    // Opens the app's page in the store
    public static void rateNow(final Context context)
    {
        context.startActivity(new Intent(Intent.ACTION_VIEW, market.getMarketURI(context)));
    }
}
