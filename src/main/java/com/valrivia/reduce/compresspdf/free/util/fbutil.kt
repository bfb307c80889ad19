/*
 * Creates Audience Network ads: a 90dp banner added to the activity's banner_container, and an
 * interstitial shown as soon as it loads. While the interstitial loads, a progress dialog stays
 * up. The RewardCallBack runs after the ad is dismissed or reports an error, so the caller's next
 * step goes ahead either way. Setup exceptions are printed and not thrown.
 */
package com.valrivia.reduce.compresspdf.free.util

import android.app.Activity
import android.app.ProgressDialog
import android.widget.LinearLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.valrivia.reduce.compresspdf.free.R

object fbutil {
    fun loadbanner90(activity: Activity): AdView {
        // The AdView is returned even when finding the container or loading throws. Its listener
        // ignores every event.
        val adView = AdView(activity, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90)
        try {
            val adContainer = activity.findViewById<LinearLayout>(R.id.banner_container)
            adContainer.addView(adView)
            val adListener: AdListener = object : AdListener {
                override fun onError(ad: Ad, adError: AdError) {}
                override fun onAdLoaded(ad: Ad) {}
                override fun onAdClicked(ad: Ad) {}
                override fun onLoggingImpression(ad: Ad) {}
            }

            // testas has an empty body, so this call does nothing.
            testas()

            try {
                adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return adView
    }

    /**
     * activity is passed as-is to both the ad and the progress dialog.
     */
    fun showFullFB(activity: Activity?, rewardCallBack: RewardCallBack): InterstitialAd {
        val interstitialAd = InterstitialAd(activity, "YOUR_INTERSTITIAL_PLACEMENT_ID")
        try {

            // Empty title and message, not cancelable. It stays until the ad shows or fails.
            val progressDialog = ProgressDialog.show(activity, "", "", false, false)

            val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                    progressDialog.dismiss()
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    progressDialog.dismiss()
                    // Runs after dismissal, as does the error branch, so the caller continues
                    // whether an ad was seen or not.
                    rewardCallBack.callback()
                }

                override fun onError(ad: Ad, adError: AdError) {
                    progressDialog.dismiss()
                    rewardCallBack.callback()


                }

                override fun onAdLoaded(ad: Ad) {
                    // Shown as soon as it loads rather than kept for later.
                    interstitialAd.show()
                    progressDialog.dismiss()
                }

                override fun onAdClicked(ad: Ad) {}
                override fun onLoggingImpression(ad: Ad) {}
            }

            testas()
            interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return interstitialAd
    }

    fun testas() {}
}
