/*
 * Builds a view for one native ad from the AnyThink SDK. On construction it inflates a layout
 * chosen by scenario, and for one scenario also by a weighted random pick, then clears the
 * layout's views and fills them from the ad's material. Express ads only place the SDK's media
 * view in the content area and hide the text, icon and logo views. Other ads get their title,
 * description, call to action, icon, logo and main image. The parent, text, icon, CTA and main
 * image views go into prepareInfo, and a second weighted pick sets how many views take clicks.
 */
package com.valtavo.ad_library.topon

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.api.ATNativePrepareInfo
import com.anythink.nativead.api.NativeAd

import ic.R
import ic.AdConfig

import config.SecurityUtils

/**
 * All work runs from init, so scenario and nativeAd must be final at construction; createView is
 * private and only init calls it, so the view is built once per instance.
 */
class NativeTopOnView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val scenario:String,
    private val nativeAd: NativeAd,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created fresh in createView; express ads get only the parent, text, icon, source and CTA
     * views here, with no click list or main image.
     */
    var prepareInfo:ATNativePrepareInfo? = null
    /**
     * Cleared at the start of createView, so views from an earlier build never stay in the click
     * list.
     */
    var mClickView: MutableList<View> = mutableListOf()

    init {
        createView()
    }

    private fun createView() {
        mClickView.clear()
        prepareInfo =  ATNativePrepareInfo()
        // The two weights always add up to 100, for example a centerTemplatePercent of 30 gives
        // the pair (30, 70).
        if (scenario == "f6318306c12ce7"){
            // Both template choices depend on the same kind of split; a zero result from
            // SecurityUtils.randomIndex selects the centered layout for this scenario only.
            if (SecurityUtils.randomIndex(AdConfig.centerTemplatePercent,100-AdConfig.centerTemplatePercent) == 0){
                LayoutInflater.from(context).inflate(R.layout.top_ad_center_layout, this)
            }else{
                LayoutInflater.from(context).inflate(R.layout.top_ad_layout, this)
            }
        } else if (scenario == "" || scenario == "" ||scenario == "" ||scenario == ""){
            LayoutInflater.from(context).inflate(R.layout.fb_big_inter_layout, this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.top_ad_layout, this)
        }

        // Every inflated layout must define all these ids; a missing one makes findViewById return
        // null and the non-null uses below throw.
        val titleView = findViewById<TextView>(R.id.native_ad_title)
        val descView = findViewById<TextView>(R.id.native_ad_desc)
        val actionView = findViewById<TextView>(R.id.native_ad_install_btn)
        val adFromView = findViewById<TextView>(R.id.native_ad_from)
        val adContentImageArea = findViewById<FrameLayout>(R.id.native_ad_content_image_area)
        val adIconImageView = findViewById<FrameLayout>(R.id.native_ad_image)
        val adChoiceView = findViewById<ATNativeImageView>(R.id.native_ad_logo)

        val parentView = findViewById<RelativeLayout>(R.id.layout)
        prepareInfo?.let {
            it.setParentView(parentView)
            it.setTitleView(titleView)
            it.setIconView(adIconImageView)
            it.setAdFromView(adFromView)
            it.setCtaView(actionView)
            it.setDescView(descView)
        }

        // Views are reset before filling so none shows stale content; the express branch depends
        // on this, since it hides most views without setting them and leaves adFromView visible
        // but empty.
        titleView.text = ""
        descView.text = ""
        actionView.text = ""
        adFromView.text = ""
        titleView.text = ""
        adContentImageArea.removeAllViews()
        adIconImageView.removeAllViews()
        adChoiceView.setImageDrawable(null)

        val adObj = nativeAd.adMaterial
        // This runs during init, before any layout pass, so the width passed is the unmeasured 0;
        // a null result means the ad offered no media view.
        val mediaView: View? = adObj.getAdMediaView(adContentImageArea,adContentImageArea.width)
        // Random split decides whether the whole ad or only the button is clickable
        val clickWholeAd = if(SecurityUtils.randomIndex(AdConfig.wholeAdClickPercent,100-AdConfig.wholeAdClickPercent) == 0){
            true
        } else false
        if (nativeAd.isNativeExpress) {
            titleView.visibility = View.GONE
            descView.visibility = View.GONE
            actionView.visibility = View.GONE
            adChoiceView.visibility = View.GONE
            adIconImageView.visibility = View.GONE
            // A view can have only one parent and addView throws otherwise, so the media view is
            // detached first.
            if (mediaView?.parent != null) {
                (mediaView.parent as ViewGroup).removeView(mediaView)
            }
            adContentImageArea.addView(
                mediaView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
            )
        } else {
            titleView.visibility = View.VISIBLE
            descView.visibility = View.VISIBLE
            actionView.visibility = View.VISIBLE
            adChoiceView.visibility = View.VISIBLE
            adIconImageView.visibility = View.VISIBLE
            // Add IconView
            val iconView = adObj.adIconView
            // Built even when the ad has its own icon view, so the click list below always has a
            // non-null icon entry.
            val iconImageView: ATNativeImageView = ATNativeImageView(context)
            if (iconView == null) {
                adIconImageView.addView(iconImageView)
                iconImageView.setImage(adObj.iconImageUrl)
            } else {
                adIconImageView.addView(iconView)
            }
            // Add ChoiceView
            if (!TextUtils.isEmpty(adObj.adChoiceIconUrl)) {
                adChoiceView.setImage(adObj.adChoiceIconUrl)
            }
            // Add MainView
            val atNativeImageView = ATNativeImageView(context)
            if (mediaView != null) {
                if (mediaView.parent != null) {
                    (mediaView.parent as ViewGroup).removeView(mediaView)
                }
                adContentImageArea.addView(
                    mediaView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                )
            } else {
                atNativeImageView.setImage(adObj.mainImageUrl)
                val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                atNativeImageView.layoutParams = params
                adContentImageArea.addView(atNativeImageView, params)
                prepareInfo?.setMainImageView(atNativeImageView)
            }

            titleView.text = adObj.title
            descView.text = adObj.descriptionText
            actionView.text = adObj.callToActionText
            // A null or empty source text hides the view; the elvis only satisfies the nullable
            // type.
            if (!TextUtils.isEmpty(adObj.adFrom)) {
                adFromView.text = adObj.adFrom ?: ""
                adFromView.visibility = VISIBLE
            } else {
                adFromView.visibility = GONE
            }
            // In whole-ad mode five views take clicks, otherwise only the call-to-action; for
            // example a wholeAdClickPercent of 100 passes the weights (100, 0).
            if (clickWholeAd) {
                mClickView.add(titleView)
                mClickView.add(descView)
                mClickView.add(actionView)
                // The icon and main image are listed as shown: the ad's own icon or media view
                // when it gives one, else the image view filled from its URL.
                mClickView.add(iconView ?: iconImageView)
                mClickView.add(mediaView ?: atNativeImageView)
            }else{
                mClickView.add(actionView)
            }
            // Set only in this branch, so express ads leave prepareInfo without a click list.
            prepareInfo?.clickViewList = mClickView
        }
    }


}
