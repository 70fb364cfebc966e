package com.valtavo.ad_library.topon

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.anythink.nativead.api.ATNative

/** Holds a native ad on a screen, drawn by [NativeTopOnView], until the screen is destroyed. */
class NativeAdContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), LifecycleEventObserver {

    /** Loads the native ad of [placementId]; AdMob is not part of this build, so [admobUnitId] is unused. */
    fun showNativeAd(admobUnitId: String, placementId: String) {
        ATNative(context, placementId).load({ ad ->
            removeAllViews()
            addView(NativeTopOnView(context, scenario = placementId, nativeAd = ad))
        }, { })
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_DESTROY is handled. This runs only if the container has been added as an
        // observer of a lifecycle.
        if (event == Lifecycle.Event.ON_DESTROY) removeAllViews()
    }
}
