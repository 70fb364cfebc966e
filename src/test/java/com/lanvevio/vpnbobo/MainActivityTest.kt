/*
 * Drives MainActivity end to end against the local backend on an AppHost, covering opening,
 * connecting, disconnecting, failures by node, server picking, rewarded and full-screen ads, the
 * permission dialog and a day change. Most tests build the host with greateforeNum 40, which
 * differs from the reset value of 50, so seeing 40 in SecurityUtils shows the fetched config was
 * applied. Waiting uses pumpUntil for work on real threads and advance for timers on the main
 * looper, and activities the app starts are read back from the host's queue in order.
 */
package com.lanvevio.vpnbobo

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.anythink.core.api.ATSDK
import com.drake.brv.utils.models
import com.lanvevio.vpnbobo.service.VpnDisabledService
import com.lanvevio.vpnbobo.ui.MainActivity
import com.lanvevio.vpnbobo.ui.serve.ServerActivity
import com.lanvevio.vpnbobo.ui.success.SuccessActivity
import com.lanvevio.vpnbobo.ui.vip.VipActivity
import com.valtavo.ad_library.topon.NativeTopOnView
import com.valtavo.ad_library.view.FbInterActivity
import com.valtavo.vpnbobo.logic.VpnStateService.State
import com.vpnbooster.pro.R
import config.SecurityUtils
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import storage.SP

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun MainActivity.status() = findViewById<TextView>(R.id.tv_status).text.toString()
    /**
     * Null when no view with tv_message is found, which the tests read as no popup showing.
     */
    private fun MainActivity.popup() = findViewById<TextView>(R.id.tv_message)?.text?.toString()
    private fun MainActivity.tap(id: Int = R.id.iv_status) = findViewById<View>(id).performClick()
    /**
     * Blocks until the backend has stored an upload whose type field equals [type], such as
     * "success" or an error name.
     */
    private fun AppHost.uploaded(type: String) = pumpUntil { Backend.uploads.any { it["type"] == type } }

    /** Opens the main screen with [node] saved as the picked node, so the bind makes no quiet connect. */
    private fun AppHost.open(node: Int, vip: Boolean = false): MainActivity {
        SP.instance.putInt("vpnId", node)
        SP.instance.putBoolean("isVip", vip)
        // Waits until the config has arrived (greateforeNum 40) with nothing uploaded; the host
        // must be built with greateforeNum 40, or this fails after ten seconds.
        return launch().also { pumpUntil { Backend.uploads.isEmpty() && SecurityUtils.greateforeNum == 40 } }
    }

    @Test
    fun opensMainScreenWithConfigAndConnectsDefaultNodeQuietly() {
        val host = AppHost(mapOf("greateforeNum" to 40))
        val main = host.launch()
        assertEquals("Connect", main.status())
        assertEquals("Change server", main.findViewById<TextView>(R.id.server_name).text.toString())
        assertEquals(3, main.findViewById<RecyclerView>(R.id.recycler_view).models!!.size)
        // Today's date is written as yyyy-MM-dd during launch; the day-change test below relies on
        // this key.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), SP.instance.getString("lastReaderDay"))
        host.pumpUntil { SecurityUtils.greateforeNum == 40 && host.vpn.state == State.CONNECTED }
        assertNull(main.popup())
        assertEquals("Connected", main.status())
        // United States is the name of node 1, the first node in the backend's list.
        assertEquals("United States", SP.instance.getString("countryName"))
        assertEquals(SuccessActivity::class.java.name, host.nextActivity()!!.component!!.className)

        main.tap(R.id.me_menu)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerlyout)
        repeat(3) { host.advance(300); drawer.computeScroll() } // the frames that draw the slide
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        main.tap(R.id.iv_vip)
        val vipIntent = host.nextActivity()!!
        assertEquals(VipActivity::class.java.name, vipIntent.component!!.className)
        val vip = Robolectric.buildActivity(VipActivity::class.java, vipIntent).setup().get()
        vip.findViewById<View>(R.id.tv_buy).performClick()
        // The billing client answers every purchase unpaid, so the state text reads not purchased.
        assertEquals("VIP not purchased", vip.findViewById<TextView>(R.id.tv_state).text.toString())
    }

    @Test
    fun tapConnectsReportsSuccessThenTapDisconnectsAfterThreeSeconds() {
        val host = AppHost(mapOf("greateforeNum" to 40))
        val main = host.open(1)
        main.tap()
        assertEquals("Connecting to the server…", main.popup())
        host.uploaded("success")
        assertEquals("Connected", main.status())
        assertEquals(SuccessActivity::class.java.name, host.nextActivity()!!.component!!.className)

        main.tap()
        assertEquals("Disconnecting…", main.popup())
        // The disconnect waits three seconds of looper time: at 2900 ms the VPN is still
        // CONNECTED, and at 3000 ms it is DISABLED.
        host.advance(2900)
        assertEquals(State.CONNECTED, host.vpn.state)
        host.advance(100)
        assertEquals(State.DISABLED, host.vpn.state)
        assertEquals("Connect", main.status())
        val result = host.nextActivity()!!
        assertEquals(SuccessActivity::class.java.name, result.component!!.className)
        // The result screen after a disconnect carries type 1.
        assertEquals(1, result.getIntExtra("type", 0))
        // pumpUntil delivers VpnDisabledService to a freshly built service, which posts the only
        // notification checked next.
        host.pumpUntil { host.started.any { it.component!!.className == VpnDisabledService::class.java.name } }
        val off = shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("VPN is off", off.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(MainActivity::class.java.name, shadowOf(off.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun refusedNodeShowsErrorAndUploadsIt() {
        val host = AppHost(mapOf("greateforeNum" to 40))
        // Node 3's port refuses connections, so the attempt fails with the type UNREACHABLE.
        val main = host.open(3)
        main.tap()
        host.uploaded("UNREACHABLE")
        assertEquals("Connection failed", main.status())
        assertNull(main.popup())
        // A second tap shows the connecting popup again, so the failure left the button usable.
        main.tap()
        assertEquals("Connecting to the server…", main.popup())
    }

    @Test
    fun unknownNodeUploadsTheBackendsAnswerAndFreesTheButton() {
        val host = AppHost(mapOf("greateforeNum" to 40))
        // No node has id 99, so the backend answers code 1 with the message "node 99 not found",
        // and the app uploads that message as the type.
        val main = host.open(99)
        main.tap()
        host.uploaded("node 99 not found")
        assertNull(main.popup())
        main.tap() // taken again: a second request fails and uploads
        host.pumpUntil { Backend.uploads.size == 2 }
    }

    @Test
    fun stillConnectingAfterFifteenSecondsTimesOut() {
        val host = AppHost(mapOf("greateforeNum" to 40))
        // Node 2's gateway accepts but never greets, so the connection stays CONNECTING until the
        // app's own timer fires.
        val main = host.open(2)
        main.tap()
        host.pumpUntil { host.vpn.state == State.CONNECTING }
        // The timer runs fifteen seconds of looper time counted from CONNECTING: 14000 ms leaves
        // the VPN connecting, and 1000 ms more ends it.
        host.advance(14000)
        assertEquals(State.CONNECTING, host.vpn.state)
        host.advance(1000)
        assertEquals(State.DISABLED, host.vpn.state)
        assertTrue(ShadowToast.showedCustomToast("time out", android.R.id.message))
        assertEquals("Connection failed", main.status())
        host.uploaded("timeout")
    }

    @Test
    fun pickedServerIsConnectedAndLeavingTheListFreesTheButton() {
        val host = AppHost(mapOf("greateforeNum" to 40))
        val main = host.open(1)
        main.tap(R.id.change_server)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(ServerActivity::class.java.name, request.intent.component!!.className)
        val list = Robolectric.buildActivity(ServerActivity::class.java, request.intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows arrive from the backend on real threads; the four rows match its four nodes.
        host.pumpUntil { rows.childCount == 4 }
        // Index 3 is Singapore, the only vip node, so only it shows the tv_vip badge; index 1,
        // Japan, hides it.
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById<View>(R.id.tv_vip).visibility)
        assertEquals(View.GONE, rows.getChildAt(1).findViewById<View>(R.id.tv_vip).visibility)
        rows.getChildAt(3).findViewById<View>(R.id.layout).performClick()
        val picked = shadowOf(list).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals(4, picked.getIntExtra("vpnId", 0))

        // Delivering the pick to the main screen starts a connect to node 4.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, picked)
        host.uploaded("success")
        assertEquals("Singapore", SP.instance.getString("countryName"))
        // A cancelled return with no data leaves the connection as it is, so the next tap
        // disconnects.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        main.tap()
        assertEquals("Disconnecting…", main.popup())
    }

    @Test
    fun vipNodeConnectsAfterTheRewardAdAndNotWhenItFails() {
        val host = AppHost(mapOf("greateforeNum" to 40))
        // Set before open, so the first rewarded ad load fails at once.
        ATSDK.failLoads = true
        val main = host.open(4, vip = true)
        main.tap()
        assertEquals("Unlocking the VIP server with a rewarded ad…", main.popup())
        // The failure toast appears after 2000 ms of looper time, and the VPN never leaves
        // DISABLED.
        host.advance(2000)
        assertTrue(ShadowToast.showedCustomToast("AD load failure", android.R.id.message))
        assertEquals(State.DISABLED, host.vpn.state)

        ATSDK.failLoads = false
        main.tap()
        // With loads succeeding, the ad rewards at once when shown, and the VIP node connects
        // after the same 2000 ms.
        host.advance(2000)
        host.uploaded("success")
        assertEquals("Singapore", SP.instance.getString("countryName"))
    }

    @Test
    fun declinedPermissionShowsAdThenErrorAndFreesTheButton() {
        val host = AppHost(mapOf("greateforeNum" to 40, "appgoogleinter" to 1, "applovinincre" to 0))
        // A non-null prepare result makes the app open the permission screen instead of
        // connecting.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        val main = host.open(1)
        main.tap()
        val request = shadowOf(main).nextStartedActivity
        // The permission screen is started for a result with request code 8; both started-activity
        // queues are read, and the plain queue gives the intent to answer.
        assertEquals(8, shadowOf(main).nextStartedActivityForResult.requestCode)
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals("Connecting to the server…", main.popup())
        // After a decline, the error shows once 7000 ms of looper time have passed.
        host.advance(7000)
        assertEquals("Connection failed", main.status())
        assertNull(main.popup())

        // Each decline taps, cancels the permission screen that the tap opened, and lets the same
        // 7000 ms pass.
        val decline = {
            main.tap()
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_CANCELED, null)
            host.advance(7000)
        }
        // The full-screen ad's pick with interstitials off resets the view at once.
        SecurityUtils.appgoogleinter = 0
        SecurityUtils.applovinincre = 100
        decline()
        assertEquals("Connection failed", main.status())
        assertNull(main.popup())

        SecurityUtils.appgoogleinter = 1
        // With interstitials on, the decline opens the full-screen ad, and closing that ad starts
        // an ACTION_MAIN intent.
        decline()
        val ad = host.nextActivity()!!
        assertEquals(FbInterActivity::class.java.name, ad.component!!.className)
        val inter = Robolectric.buildActivity(FbInterActivity::class.java, ad).setup().get()
        inter.findViewById<View>(R.id.tv_close).performClick()
        assertEquals(Intent.ACTION_MAIN, host.nextActivity()!!.action)
    }

    @Test
    fun connectOpensResultThroughFullScreenAdByConfig() {
        val host = AppHost(mapOf("greateforeNum" to 40, "appgoogleinter" to 1, "applovinincre" to 100))
        host.open(1).tap()
        host.uploaded("success")
        val ad = host.nextActivity()!!
        assertEquals(FbInterActivity::class.java.name, ad.component!!.className)
        val inter = Robolectric.buildActivity(FbInterActivity::class.java, ad).setup().get()
        assertTrue((inter.findViewById<View>(R.id.ad_container) as android.view.ViewGroup).getChildAt(0) is NativeTopOnView)
        assertEquals("Placeholder ad", inter.findViewById<TextView>(R.id.native_ad_title).text.toString())
        inter.findViewById<View>(R.id.tv_close).performClick()
        assertEquals(SuccessActivity::class.java.name, host.nextActivity()!!.component!!.className)
        // Closing the ad opens the result screen and finishes the ad activity.
        assertTrue(inter.isFinishing)
    }

    @Test
    fun mainScreenShowsNativeAdWhenConfigSaysSo() {
        val host = AppHost(mapOf("greateforeNum" to 40, "mainle" to 1))
        host.open(1)
        // A second main screen is built after open has waited for the fetched config, so it starts
        // with mainle at 1 and shows the native ad.
        val main = host.launch()
        assertEquals("Placeholder ad", main.findViewById<TextView>(R.id.native_ad_title).text.toString())
        assertEquals("Open", main.findViewById<TextView>(R.id.native_ad_install_btn).text.toString())
    }

    @Test
    fun returningOnANewDayResetsDailyFlagsAndRefreshesTheNode() {
        val host = AppHost(mapOf("greateforeNum" to 40))
        // Built but not set up, so vpnId can be saved before the activity's first create.
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        SP.instance.putInt("vpnId", 4)
        controller.setup()
        host.pumpUntil { SecurityUtils.greateforeNum == 40 }
        SP.instance.putString("lastReaderDay", "2000-01-01")
        SP.instance.putBoolean("oneHour", true)
        SP.instance.putString("countryName", "stale")
        // Walks the activity back to the foreground as a return to the app would; the stale
        // lastReaderDay makes this count as a new day.
        controller.pause().stop().restart().start().resume()
        assertFalse(SP.instance.getBoolean("oneHour"))
        // The stale name is replaced by node 4's name, fetched anew.
        host.pumpUntil { SP.instance.getString("countryName") == "Singapore" }
    }
}
