package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

/**
 * App-wide ad switches, read before an interstitial is shown.
 */
public class AdConfig {
    public static boolean enabled = true;
    public static boolean showMainAd = true;
    public static boolean showResumeAd = true;
}
