/*
 * Binding for the main screen: inflate inflates activity_main without a parent, and bind casts the
 * root to DrawerLayout and looks up each view by id. Every id used in bind must exist in the
 * layout, and a root of another type makes the cast throw ClassCastException.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.valtavo.ad_library.topon.NativeAdContainer
import com.vpnbooster.pro.R

/** View binding for res/layout/activity_main.xml. */
class ActivityMainBinding private constructor(
    private val rootView: DrawerLayout,
    val changeServer: LinearLayout,
    val drawerlyout: DrawerLayout,
    val ivCenter: TextView,
    val ivImage: ImageView,
    val ivStatus: ImageView,
    val ivVip: TextView,
    val meMenu: TextView,
    val nativeView: NativeAdContainer,
    val recyclerView: RecyclerView,
    val serverName: TextView,
    val stopLayout: LinearLayout,
    val tvStatus: TextView,
) : ViewBinding {

    override fun getRoot(): DrawerLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            bind(inflater.inflate(R.layout.activity_main, null, false))

        /**
         * The root is passed twice, so drawerlyout and getRoot() are the same DrawerLayout.
         * Arguments are positional, so a new view must be added at the same place here and in the
         * constructor.
         */
        @JvmStatic
        fun bind(rootView: View): ActivityMainBinding = ActivityMainBinding(
            rootView as DrawerLayout,
            rootView.findViewById(R.id.change_server),
            rootView,
            rootView.findViewById(R.id.iv_center),
            rootView.findViewById(R.id.iv_image),
            rootView.findViewById(R.id.iv_status),
            rootView.findViewById(R.id.iv_vip),
            rootView.findViewById(R.id.me_menu),
            rootView.findViewById(R.id.native_view),
            rootView.findViewById(R.id.recycler_view),
            rootView.findViewById(R.id.server_name),
            rootView.findViewById(R.id.stop_layout),
            rootView.findViewById(R.id.tv_status),
        )
    }
}
