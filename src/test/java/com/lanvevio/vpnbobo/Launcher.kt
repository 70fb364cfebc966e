/*
 * Opens the main screen on a fresh host and waits for the default node to reach CONNECTED, then
 * opens the side drawer. It prints the status, server, home list, fetched config and every
 * activity the app started along the way.
 */
package com.lanvevio.vpnbobo

import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.drake.brv.utils.models
import com.vpnbooster.pro.R
import config.SecurityUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start command (not part of the suite): opens the main screen and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val host = AppHost()
        val main = host.launch()
        // Reads both views afresh on each call, so each print shows the screen at that moment.
        fun show(moment: String) {
            val text = { id: Int -> main.findViewById<TextView>(id).text }
            println("== $moment")
            println("status: ${text(R.id.tv_status)}    server: ${text(R.id.server_name)}")
        }
        show("opened")
        // Waits in real time for the network threads and throws if CONNECTED is not reached within
        // the default ten seconds.
        host.pumpUntil { host.vpn.state.name == "CONNECTED" }
        main.findViewById<View>(R.id.me_menu).performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerlyout)
        repeat(3) { host.advance(300); drawer.computeScroll() } // the frames that draw the slide
        show("config fetched, default node connected quietly")
        println("home list: ${main.findViewById<RecyclerView>(R.id.recycler_view).models}")
        println("config: mainle=${SecurityUtils.mainle} appgoogleinter=${SecurityUtils.appgoogleinter} " +
            "applovinincre=${SecurityUtils.applovinincre} greateInt=${SecurityUtils.greateInt}")
        println("drawer open after tapping Menu: ${drawer.isDrawerOpen(GravityCompat.START)}")
        // Drains the started-activity queue until it returns null, so the VIP tap below reads only
        // its own activity.
        generateSequence { host.nextActivity() }.forEach { println("opened: ${it.component?.shortClassName}") }
        main.findViewById<View>(R.id.iv_vip).performClick()
        println("VIP tapped, opened: ${host.nextActivity()?.component?.shortClassName}")
    }
}
