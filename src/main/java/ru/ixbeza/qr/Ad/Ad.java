/*
 * Shows a full-screen Huawei interstitial ad, loaded only on some calls. Ad builds an inner
 * Ad_Huawei that initialises the SDK and holds one InterstitialAd. Callers use loadAfterStart to
 * maybe request an ad, then showAfterStart, which shows it only once loaded. After the ad is
 * closed, another load attempt follows.
 */
package ru.ixbeza.qr.Ad;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.InterstitialAd;

import ru.ixbeza.lib.Lib;

public class Ad
{
    private Context mContext;
    private Activity mActivity;
    public Ad_Huawei mAd_Huawei;
    public Ad(Context _Context, Activity _Activity){
        mContext = _Context;
        mActivity = _Activity;
        // Ad_Huawei's constructor reads mContext, so mContext must be assigned before this line.
        mAd_Huawei = new Ad_Huawei();
    }

    public boolean isLoaded(){
        return mAd_Huawei.isLoadedAfterStart();
    }

    public void loadAfterStart()
    {
        if (mAd_Huawei != null)
        {
            mAd_Huawei.loadAfterStart();
        }
    }

    public void showAfterStart()
    {
        // Shows nothing if no ad has finished loading, so a call made too early or after a skipped
        // load has no effect.
        if (mAd_Huawei != null && mAd_Huawei.mInterstitialAdAfterStart != null && mAd_Huawei.mInterstitialAdAfterStart.isLoaded())
        {
            mAd_Huawei.mInterstitialAdAfterStart.show();
        }
    }


    private class Ad_Huawei
    {
        private InterstitialAd mInterstitialAdAfterStart;

        public Ad_Huawei()
        {
            HwAds.init(mContext);

            mInterstitialAdAfterStart = new InterstitialAd(mContext);
            mInterstitialAdAfterStart.setAdId("YOUR_AD_SLOT_ID");
            mInterstitialAdAfterStart.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                // Closing the ad starts another load attempt, which again succeeds only on the
                // random draw.
                @Override
                public void onAdClosed() {
                    loadAfterStart();
                }
            });
        }

        public void loadAfterStart()
        {
            if (mInterstitialAdAfterStart!= null) // загружаем рекламу лишь при случайном выпадении
            {
                // An ad is requested only when Lib.randomNumber(5) returns 2, so isLoaded stays
                // false after any call where the draw differs.
                if (Lib.randomNumber(5) == 2)
                    mInterstitialAdAfterStart.loadAd(new AdParam.Builder().build());
            }
        }

        public boolean isLoadedAfterStart()
        {
            if (mInterstitialAdAfterStart == null)
                return false;

            return mInterstitialAdAfterStart.isLoaded();
        }
    }
}
