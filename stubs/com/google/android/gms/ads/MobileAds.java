// Stand-in for the Google Mobile Ads SDK's MobileAds (no ad server may be reached here): there is
// nothing to set up. Not the SDK's code.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
