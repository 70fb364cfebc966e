/*
 * Binding for the VIP page: inflate inflates activity_vip without a parent, and bind casts the
 * root to LinearLayout and looks up tv_buy and tv_state. A root of another type makes the cast
 * throw ClassCastException, and both ids must exist in the layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.vpnbooster.pro.R

/** View binding for res/layout/activity_vip.xml. */
class ActivityVipBinding private constructor(
    private val rootView: LinearLayout,
    val tvBuy: TextView,
    val tvState: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityVipBinding =
            bind(inflater.inflate(R.layout.activity_vip, null, false))

        @JvmStatic
        fun bind(rootView: View): ActivityVipBinding = ActivityVipBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.tv_buy),
            rootView.findViewById(R.id.tv_state),
        )
    }
}
