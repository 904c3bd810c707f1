// Stand-in for Facebook Audience Network's AdError: what onError receives for every load (no fill).
package com.facebook.ads;

public class AdError {

    AdError() {
    }
}
