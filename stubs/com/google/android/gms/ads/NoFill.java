// Part of the Google Mobile Ads stand-in (com.google.android.gms.ads): every load ends in "no fill", reported
// to the listener set at delivery time, through the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    interface Source {
        AdListener listener();
    }

    /** Ad requests made so far (read by the app's tests). */
    static int requests;

    private NoFill() {
    }

    static void report(Source source) {
        requests++;
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = source.listener();
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }
}
