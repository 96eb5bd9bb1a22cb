// Stand-in for Huawei's HMS Ads SDK (com.huawei.hms.ads), an ad service that is not served here.
// It has only the members ru.ixbeza.qr.Ad.Ad calls and never shows a real ad.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    public static void init(Context _Context) {
        // the stand-in has no service to connect to
    }
}
