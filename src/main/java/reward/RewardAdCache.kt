package reward

import com.anythink.core.api.ATRewardVideoAd

/** The last loaded reward ad, and how many loads were tried since the counter was reset. */
object RewardAdCache {
    var rewardAd: ATRewardVideoAd? = null
    /**
     * Raised by each load attempt in showRewardAd.
     */
    var loadCount = 0
}
