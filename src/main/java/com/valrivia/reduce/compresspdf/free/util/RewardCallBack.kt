/*
 * Single no-argument hook that fbutil.showFullFB runs when its interstitial is dismissed or fails.
 */
package com.valrivia.reduce.compresspdf.free.util

interface RewardCallBack {
    fun callback()
}
