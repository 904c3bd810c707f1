// Stand-in for Google Mobile Ads (AdMob) formats.NativeContentAd: never delivered, since no ad loads here.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {

    public abstract NativeAd.Image getLogo();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getCallToAction();

    public interface OnContentAdLoadedListener {

        void onContentAdLoaded(NativeContentAd ad);
    }
}
