/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: only the MEDIUM_RECTANGLE
 * size the app names. No ad is ever requested or filled.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
