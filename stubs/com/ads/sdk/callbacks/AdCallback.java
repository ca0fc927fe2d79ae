// Stand-in for the ad SDK's callback type com.ads.sdk.callbacks.AdCallback; callers only create empty instances.
package com.ads.sdk.callbacks;

public abstract class AdCallback {
}
