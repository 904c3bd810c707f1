// Stand-in for Google Mobile Ads (AdMob) AdRequest: an empty request; no ad is ever served for it.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code every stand-in load reports (AdMob's ERROR_CODE_NO_FILL). */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
