// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves. No ad
// service is reached: every load reports "no fill" to its listener on the main thread.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
