/*
 * Checks how NativeTopOnView picks its layout and click targets from the scenario, the ad's kind
 * and the two AdConfig percentages. Each view is built through adView, which writes
 * centerTemplatePercent from u and wholeAdClickPercent from v before the constructor runs. Values
 * of 100 and 0 therefore force each branch of the split.
 */
package com.valtavo.ad_library.topon

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.api.ATNativeMaterial
import com.anythink.nativead.api.NativeAd
import ic.R
import ic.AdConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NativeTopOnViewTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun adView(scenario: String = "main", ad: NativeAd = NativeAd(ATNativeMaterial()), u: Int = 50, v: Int = 50): NativeTopOnView {
        AdConfig.centerTemplatePercent = u
        AdConfig.wholeAdClickPercent = v
        return NativeTopOnView(context, scenario = scenario, nativeAd = ad)
    }

    /**
     * Centred means the title is laid out below the image.
     */
    private fun NativeTopOnView.centered() =
        (findViewById<View>(R.id.native_ad_title).layoutParams as RelativeLayout.LayoutParams)
            .rules[RelativeLayout.BELOW] == R.id.native_ad_image

    @Test
    fun templateFollowsScenarioAndConfigSplit() {
        // This scenario string is centred at u 100 and not at u 0, while "main" stays uncentred
        // even at 100.
        assertTrue(adView("f6318306c12ce7", u = 100).centered())
        assertFalse(adView("f6318306c12ce7", u = 0).centered())
        assertFalse(adView("main", u = 100).centered())
        // An empty scenario gives the full-height layout.
        val fullScreen = adView("").findViewById<View>(R.id.layout)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, fullScreen.layoutParams.height)
    }

    @Test
    fun expressAdShowsOnlyItsMediaView() {
        val media = TextView(context)
        val view = adView(ad = NativeAd(ATNativeMaterial(mediaView = media), isNativeExpress = true), v = 100)
        assertEquals(View.GONE, view.findViewById<View>(R.id.native_ad_title).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.native_ad_image).visibility)
        // The ad's own media view is placed as the first child of the content image area.
        assertSame(media, view.findViewById<ViewGroup>(R.id.native_ad_content_image_area).getChildAt(0))
        // An express ad registers no click views.
        assertTrue(view.mClickView.isEmpty())
    }

    @Test
    fun nativeAdFillsItsViewsAndWholeAdIsClickableBySplit() {
        val view = adView(ad = NativeAd(ATNativeMaterial(adFrom = null)), v = 100)
        assertEquals("Placeholder ad", view.findViewById<TextView>(R.id.native_ad_title).text.toString())
        assertEquals("Open", view.findViewById<TextView>(R.id.native_ad_install_btn).text.toString())
        // A null adFrom hides native_ad_from.
        assertEquals(View.GONE, view.findViewById<View>(R.id.native_ad_from).visibility)
        // No media view and no icon view: the image URLs are drawn in new image views.
        val main = view.findViewById<ViewGroup>(R.id.native_ad_content_image_area).getChildAt(0)
        assertTrue(main is ATNativeImageView)
        assertSame(main, view.prepareInfo!!.views["mainImage"])
        assertTrue(view.findViewById<ViewGroup>(R.id.native_ad_image).getChildAt(0) is ATNativeImageView)
        // With v at 100, five views are registered as clickable.
        assertEquals(5, view.prepareInfo!!.clickViewList!!.size)

        val narrow = adView(v = 0)
        assertEquals(View.VISIBLE, narrow.findViewById<View>(R.id.native_ad_from).visibility)
        // With v at 0, only the install button is clickable, and the default material shows
        // native_ad_from.
        assertEquals(listOf(narrow.findViewById<View>(R.id.native_ad_install_btn)), narrow.mClickView)
    }
}
