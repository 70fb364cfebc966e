/*
 * Binding for the result screen: inflate inflates activity_success without a parent, and bind
 * casts the root to LinearLayout and finds tv_result in it. A root of another type makes the cast
 * throw ClassCastException.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.vpnbooster.pro.R

/** View binding for res/layout/activity_success.xml. */
class ActivitySuccessBinding private constructor(
    private val rootView: LinearLayout,
    val tvResult: TextView,
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivitySuccessBinding =
            bind(inflater.inflate(R.layout.activity_success, null, false))

        @JvmStatic
        fun bind(rootView: View): ActivitySuccessBinding =
            ActivitySuccessBinding(rootView as LinearLayout, rootView.findViewById(R.id.tv_result))
    }
}
