// Stand-in for Huawei's HMS Ads SDK (com.huawei.hms.ads): the ad event listener that
// ru.ixbeza.qr.Ad.Ad overrides. The stand-in service has no ads, so it never calls onAdLoaded.
package com.huawei.hms.ads;

public class AdListener {

    public void onAdLoaded() {
        // overridden by the app
    }

    public void onAdClosed() {
        // overridden by the app
    }
}
