// Stand-in for Huawei's HMS Ads SDK (com.huawei.hms.ads): the ad request parameters, which carry
// nothing here.
package com.huawei.hms.ads;

public class AdParam {

    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
