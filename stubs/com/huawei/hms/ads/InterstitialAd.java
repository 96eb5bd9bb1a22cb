// Stand-in for Huawei's HMS Ads SDK (com.huawei.hms.ads): an interstitial ad. No ad service is
// reachable here, so no ad ever loads and nothing is shown.
package com.huawei.hms.ads;

import android.content.Context;

public class InterstitialAd {

    private String mAdId;
    private AdListener mAdListener;

    public InterstitialAd(Context _Context) {
    }

    public void setAdId(String _AdId) {
        mAdId = _AdId;
    }

    public void setAdListener(AdListener _AdListener) {
        mAdListener = _AdListener;
    }

    public void loadAd(AdParam _AdParam) {
        // no ad service: the request is dropped and onAdLoaded never comes
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // nothing is loaded, so nothing shows
    }
}
