// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves. No ad
// service is reached: every load reports "no fill" to its listener on the main thread.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
