// Stand-in for the TopOn ad SDK's native ads (the ad network is not here): a placeholder ad
// loads at once, and its views are registered the way NativeTopOnView calls them.
package com.anythink.nativead.api

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import coil.load
import com.anythink.core.api.ATSDK

class ATNativeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {
    fun setImage(url: String?) {
        load(url)
    }
}

/** The views an ad is drawn in, and those that count a click. */
class ATNativePrepareInfo {
    val views = HashMap<String, View?>()
    var clickViewList: List<View>? = null

    fun setParentView(view: View?) = views.put("parent", view)
    fun setTitleView(view: View?) = views.put("title", view)
    fun setIconView(view: View?) = views.put("icon", view)
    fun setAdFromView(view: View?) = views.put("adFrom", view)
    fun setCtaView(view: View?) = views.put("cta", view)
    fun setDescView(view: View?) = views.put("desc", view)
    fun setMainImageView(view: View?) = views.put("mainImage", view)
}

class ATNativeMaterial(
    val title: String = "Placeholder ad",
    val descriptionText: String = "An ad would be shown here",
    val callToActionText: String = "Open",
    val adFrom: String? = "Ad stand-in",
    val iconImageUrl: String = "",
    val adChoiceIconUrl: String = "",
    val mainImageUrl: String = "",
    val adIconView: View? = null,
    private val mediaView: View? = null,
) {
    fun getAdMediaView(parent: ViewGroup, width: Int): View? = mediaView
}

class NativeAd(val adMaterial: ATNativeMaterial, val isNativeExpress: Boolean = false)

/** Loads a native ad for [placementId]. */
class ATNative(context: Context, private val placementId: String) {
    /**
     * Answers at once on the calling thread; the TopOn SDK loads over the network and calls back
     * later.
     */
    fun load(onLoaded: (NativeAd) -> Unit, onFailed: (String) -> Unit) {
        if (ATSDK.failLoads) onFailed("no fill for $placementId") else onLoaded(NativeAd(ATNativeMaterial()))
    }
}
