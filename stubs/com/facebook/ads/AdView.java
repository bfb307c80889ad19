// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves. No ad
// service is reached: every load reports "no fill" to its listener on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** An empty layout where the banner would be: with nothing loaded, it takes no room. */
public class AdView extends LinearLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdLoadConfig.Builder buildLoadAdConfig() {
        return new AdLoadConfig.Builder();
    }

    public void loadAd(AdLoadConfig config) {
        config.load(this);
    }

    @Override
    public void destroy() {
    }
}
