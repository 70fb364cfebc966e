package ads

import android.app.Activity
import com.anythink.core.api.ATInterstitial
import com.anythink.core.api.ATRewardVideoAd
import reward.RewardAdCache

/** The app's interstitial and reward ads. */
object StartActivityUtils {
    private const val INTER_PLACEMENT = "inter_placement"
    private const val REWARD_PLACEMENT = "reward_placement"

    private var interAd: ATInterstitial? = null

    fun loadInterAd(activity: Activity) {
        val ad = ATInterstitial(activity, INTER_PLACEMENT)
        // The ad is stored only once it has loaded. A failed load leaves interAd unchanged.
        ad.load({ interAd = ad }, { })
    }

    /** Shows a loaded interstitial, then runs [block]; with none loaded, runs it at once. */
    fun showInterThen(activity: Activity, block: () -> Unit) {
        val ad = interAd?.takeIf { it.isLoad() }
        // Cleared before showing, so a loaded ad is shown at most once. Later calls run block at
        // once until loadInterAd loads another.
        interAd = null
        if (ad == null) block() else ad.show(activity, block)
    }

    fun showDisconnectInterThen(activity: Activity, block: () -> Unit) = showInterThen(activity, block)

    /** Shows the cached reward ad or loads one; [onReward] runs once it rewards, [onFailed] if none loads. */
    fun showRewardAd(activity: Activity, onFailed: () -> Unit, onReward: Runnable) {
        val cached = RewardAdCache.rewardAd?.takeIf { it.isLoad() }
        if (cached != null) {
            cached.show(activity) { onReward.run() }
            return
        }
        // Counts each load attempt made because no loaded reward ad was cached.
        RewardAdCache.loadCount++
        val ad = ATRewardVideoAd(activity, REWARD_PLACEMENT)
        ad.load({
            // Stored so a later call can reuse it while it still reports loaded.
            RewardAdCache.rewardAd = ad
            ad.show(activity) { onReward.run() }
        }, { onFailed() })
    }
}
