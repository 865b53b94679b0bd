// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd (com.google.android.gms.ads.reward), which no registry
// serves. The game only declares a field of this type.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
}
