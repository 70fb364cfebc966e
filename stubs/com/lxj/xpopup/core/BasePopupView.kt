// Stand-in for the XPopup library (not served): a popup over the activity's content that shows
// and dismisses, with the options MainActivity sets.
package com.lxj.xpopup.core

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

class PopupInfo {
    /** Whether back or a tap outside dismisses the popup. */
    @JvmField var b: Boolean = true
    /** Kept as given. */
    @JvmField var c: Int = 0
}

abstract class BasePopupView(context: Context) : FrameLayout(context) {

    var popupInfo: PopupInfo? = null

    private val isShow: Boolean get() = parent != null

    abstract fun getImplLayoutId(): Int

    open fun onCreate() {}

    fun show(): BasePopupView {
        if (!isShow) {
            if (childCount == 0) {
                inflate(context, getImplLayoutId(), this)
                onCreate()
            }
            isClickable = true
            setBackgroundColor(0x66000000)
            // A tap outside dismisses only when popupInfo allows it.
            setOnClickListener { if (popupInfo?.b != false) dismiss() }
            (getChildAt(0).layoutParams as LayoutParams).gravity = Gravity.CENTER
            (context as Activity).addContentView(this, ViewGroup.LayoutParams(-1, -1))
        }
        return this
    }

    fun dismiss() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
