/*
 * A popup with a single message whose text follows type: 2 and 3 pick their own strings, and any
 * other value, 1 included, shows the connecting text.
 */
package com.lanvevio.vpnbobo.ui.pop

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.BasePopupView
import com.vpnbooster.pro.R

/** The progress popup: [type] 1 connecting, 2 disconnecting, 3 unlocking a VIP node. */
class PopLinkDis(context: Context, private val type: Int) : BasePopupView(context) {

    /**
     * The layout must contain tv_message, which onCreate fills.
     */
    override fun getImplLayoutId() = R.layout.pop_link_dis

    override fun onCreate() {
        findViewById<TextView>(R.id.tv_message).setText(
            when (type) {
                2 -> R.string.pop_disconnecting
                3 -> R.string.pop_unlocking
                else -> R.string.pop_connecting
            }
        )
    }
}
