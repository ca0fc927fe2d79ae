package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

/**
 * Interstitial ad kinds an AdLoader can be built for.
 */
public enum AdType {
    INTER_AM
}
