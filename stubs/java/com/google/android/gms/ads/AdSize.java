// Stand-in for Google Mobile Ads (AdMob) AdSize: the banner size constant, held by the stand-in AdView.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
}
