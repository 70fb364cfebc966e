// Stand-in for the TopOn ad SDK's full-screen ads (the ad network is not here): an ad loads at
// once as a placeholder, and showing it closes, or rewards, at once.
package com.anythink.core.api

import android.app.Activity
import android.content.Context

object ATSDK {
    /** Set by a test's own call: every ad load then fails. */
    @JvmStatic var failLoads = false
}

/** An ad for [placementId]; [load] answers at once, with a failure while [ATSDK.failLoads] is set. */
abstract class ATBaseAd(context: Context, private val placementId: String) {
    private var ready = false

    fun load(onLoaded: () -> Unit, onFailed: (String) -> Unit) {
        ready = !ATSDK.failLoads
        if (ready) onLoaded() else onFailed("no fill for $placementId")
    }

    fun isLoad() = ready

    /** Shows the ad once; [onDone] runs when it closes (or rewards). */
    fun show(activity: Activity, onDone: () -> Unit) {
        if (!ready) return
        ready = false
        onDone()
    }
}

class ATInterstitial(context: Context, placementId: String) : ATBaseAd(context, placementId)

class ATRewardVideoAd(context: Context, placementId: String) : ATBaseAd(context, placementId)
