// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): the error a failed load reports.
package com.google.android.gms.ads;

public final class LoadAdError {
    public LoadAdError(int code, String message) {
    }
}
