// Stand-in for Google Mobile Ads' MobileAds: there is no ad server to set up, so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context) {}
}
