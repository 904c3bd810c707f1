// Stand-in for Google Mobile Ads (AdMob) formats.NativeAdOptions: default options, nothing to set.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static class Builder {

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
