/*
 * Binding whose root is the RecyclerView itself: the top element of activity_server must be a
 * RecyclerView or bind's cast throws ClassCastException, and recyclerView and getRoot() are the
 * same view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.vpnbooster.pro.R

/** View binding for res/layout/activity_server.xml. */
class ActivityServerBinding private constructor(val recyclerView: RecyclerView) : ViewBinding {

    override fun getRoot(): RecyclerView = recyclerView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityServerBinding =
            bind(inflater.inflate(R.layout.activity_server, null, false))

        @JvmStatic
        fun bind(rootView: View): ActivityServerBinding = ActivityServerBinding(rootView as RecyclerView)
    }
}
