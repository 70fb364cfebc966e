/*
 * Builds, for each test, an app whose static settings are reset, whose backend config is the
 * defaults overlaid with the caller's map, and whose VpnStateService binding and explicit starts
 * all reach the one [vpn] instance. Tests construct a host first, then launch the main screen.
 * They then drive time with pumpUntil for real threads and service starts, or with advance for the
 * main looper's clock.
 */
package com.lanvevio.vpnbobo

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import backend.Backend
import com.anythink.core.api.ATSDK
import com.blankj.utilcode.util.Utils
import com.lanvevio.vpnbobo.ui.MainActivity
import com.valtavo.vpnbobo.logic.VpnStateService
import com.vpnbooster.pro.R
import config.SecurityUtils
import ic.AdConfig
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import reward.RewardAdCache
import tool.ToolUtils

/**
 * Plays Android's part for the app under Robolectric: a fresh process (in-memory state at its
 * defaults), the backend stand-in, the bound VpnStateService, and delivery of service starts.
 */
class AppHost(config: Map<String, Int> = emptyMap()) {
    val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Created once per host; the bind below and every start addressed to VpnStateService go to
     * this instance, so tests read its state directly.
     */
    val vpn: VpnStateService = Robolectric.buildService(VpnStateService::class.java).create().get()
    /** Every service start the app made, in order; each started service runs. */
    val started = mutableListOf<Intent>()

    init {
        Utils.init(app)
        SecurityUtils.mainle = 0
        SecurityUtils.appgoogleinter = 0
        SecurityUtils.applovinincre = 50
        SecurityUtils.greateInt = 0
        SecurityUtils.greateforeNum = 50
        AdConfig.centerTemplatePercent = 50
        AdConfig.wholeAdClickPercent = 50
        RewardAdCache.rewardAd = null
        ToolUtils.connectedTime = -1L
        ATSDK.failLoads = false
        // A null prepare result means VPN permission counts as granted; a test sets an Intent here
        // to make the app ask for it.
        ShadowVpnService.setPrepareResult(null)
        // The server starts only for the first host in the JVM; the two lines after it reset what
        // a previous test left in it.
        Backend.start(app.getString(R.string.base_url))
        Backend.uploads.clear()
        // Later keys win: passing mapOf("greateforeNum" to 40) serves 40, with the other six keys
        // at their defaults.
        Backend.config.putAll(DEFAULT_CONFIG + config)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnStateService::class.java), vpn.onBind(null)
        )
    }

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Runs the main looper and delivers service starts until [done]; fails after [seconds]. */
    fun pumpUntil(seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            while (true) {
                // Pops queued starts one at a time; each intent must name its component
                // explicitly, or the !! below throws.
                val intent = shadowOf(app).nextStartedService ?: break
                started += intent
                val name = intent.component!!.className
                if (name == VpnStateService::class.java.name) {
                    vpn.onStartCommand(intent, 0, 1)
                } else {
                    // Any other service is built fresh with the start intent, created, and given
                    // one start command.
                    @Suppress("UNCHECKED_CAST")
                    Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create().startCommand(0, 1)
                }
            }
            if (done()) return
            // The deadline is wall-clock, not the looper's clock; the sleep gives background
            // network threads time to answer.
            check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
            Thread.sleep(20)
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun nextActivity(): Intent? = shadowOf(app).nextStartedActivity

    companion object {
        val DEFAULT_CONFIG = mapOf(
            "mainle" to 0, "appgoogleinter" to 0, "applovinincre" to 50,
            "greateInt" to 0, "greateforeNum" to 50, "u" to 50, "v" to 50,
        )
    }
}
