package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

/**
 * Ad formats AdLoader.loadNativeAd puts into a container. NATIVE_AD_BANNER is a banner, the others
 * are native ads drawn with the layout the caller gives.
 */
public enum AdFormat {
    NATIVE_AD_BANNER, MM_NATIVE_AM, EXIT_NATIVE_AM, ADJUST_NATIVE_AM
}
