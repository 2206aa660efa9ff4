// Stand-in for the Google Mobile Ads SDK's AdSize (no ad server may be reached here). Not the SDK's code.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    // Only the height is used: the banner fills the width of its container.
    final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }
}
