// Stand-in for Google Mobile Ads (not rebuilt here): the listener the ad stand-ins answer.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
