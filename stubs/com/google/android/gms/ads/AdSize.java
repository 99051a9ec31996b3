// Stand-in for the ads SDK's banner size (the SDK is an ad service and is not rebuilt here).
package com.google.android.gms.ads;

public final class AdSize {

    /** A phone banner, in dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
