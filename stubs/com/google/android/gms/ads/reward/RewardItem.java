// Stand-in for the Google Mobile Ads SDK's RewardItem (com.google.android.gms.ads.reward), which no registry serves:
// the reward a rewarded video grants. The game only names the type.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
