/*
 * Main screen of a VPN client, where one status button starts or stops the tunnel and a bound
 * VpnStateService reports each state change back to the screen. A tap asks for VPN consent with
 * VpnService.prepare, then goes through forResultConn (which may first show a reward ad) to
 * getVpnInfo. getVpnInfo hands the chosen node id to HomeModel, shows a progress popup and starts
 * a 15 s timeout timer. Service state changes arrive in changeState, which redraws the button
 * through updateView, records timing, uploads results, toggles VpnDisabledService and opens
 * SuccessActivity, sometimes behind an interstitial. The fields isConnecting, startLinkTime,
 * timeOut, isFromActivityResult and selectVpnId are shared by these steps, and each step depends
 * on another one setting or clearing them.
 */
package com.lanvevio.vpnbobo.ui

import android.app.KeyguardManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import ads.StartActivityUtils
import analytics.logEvent
import base.BaseActivity
import coil.load
import coil.transform.CircleCropTransformation
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanvevio.vpnbobo.bean.HomeBean
import com.lanvevio.vpnbobo.service.VpnDisabledService
import com.lanvevio.vpnbobo.ui.pop.PopLinkDis
import com.lanvevio.vpnbobo.ui.serve.ServerActivity
import com.lanvevio.vpnbobo.ui.success.SuccessActivity
import com.lanvevio.vpnbobo.ui.vip.VipActivity
import com.drake.brv.utils.linear
import com.drake.brv.utils.models
import com.drake.brv.utils.setup
import com.first.net_library.net.launchAndCollect
import com.first.net_library.net.launchWithNoData
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.PopupInfo
import com.valtavo.ad_library.view.FbInterActivity
import com.valtavo.vpnbobo.logic.VpnStateService
import com.vpnbooster.pro.R
import config.SecurityUtils
import databinding.ActivityMainBinding
import home.HomeModel
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import reward.RewardAdCache
import start.StartModel
import storage.SP
import tool.ToolUtils

/**
 * The service binding is made in initView through initService and undone in onDestroy. The state
 * listener is registered while the activity is started and removed in onStop.
 */
class MainActivity : BaseActivity<ActivityMainBinding>() {

    /**
     * Besides the tap handler and changeState, the consent-refused branch of onActivityResult also
     * sets this back to true while its 7 s delayed ad flow runs.
     */
    private var isConnecting: Boolean = false // 是否正在连接

    private val model by viewModels<HomeModel>()
    private val startModel by viewModels<StartModel>()

    /**
     * Assigned only in initService. onDestroy checks isInitialized before unbinding.
     */
    private lateinit var connectService: ServiceConnection
    /**
     * Null until the binder arrives and again after onServiceDisconnected. Every use goes through
     * ?., so a null service skips the call, and in changeState it falls into the else branches.
     */
    private var mStateService: VpnStateService? = null
    /**
     * onStart reads this only when mStateService is non-null, and that can only happen after
     * initService has assigned it.
     */
    private lateinit var stateChangeListener: VpnStateService.VpnStateListener
    /**
     * Started by getVpnInfo only when a popup is shown. changeState cancels it once the state is
     * anything but CONNECTING, and onDestroy cancels it too.
     */
    private var mStartLinkTimer: CountDownTimer? = null  //连接服务器的倒计时
    private var disLinkPop: BasePopupView? = null
    /**
     * Reset on every getVpnInfo call. While it is 0, no request has been made in this activity,
     * and the error branch of changeState skips its upload.
     */
    private var startLinkTime = 0L
    /**
     * Set by the timer's onFinish just before it disconnects. The DISABLED branch of changeState
     * then shows the error view instead of the idle view and skips the disconnect success screen,
     * and it clears the flag at the end.
     */
    var timeOut = false  //判断连接是否超时
    /**
     * updateView codes 1, 3 and 4 use this flag once: while it is true they leave the progress
     * popup open, then they clear it.
     */
    var isFromActivityResult = false  //判断是否执行完onActivityResult

    override fun getViewBinding() = ActivityMainBinding.inflate(layoutInflater)

    override fun initData() {
        try {
            // Resets the fallback node id on every init. getVpnInfo uses sortId whenever no vpnId
            // is saved.
            SP.instance.putInt("sortId", 0)
            mBinding.ivStatus.setOnClickListener {
                // Taps are ignored while an attempt is in flight. The flag is cleared again by
                // changeState, by a cancelled permission dialog, by an empty server-pick result,
                // or when the node request or the reward ad fails.
                if (isConnecting) return@setOnClickListener
                isConnecting = true
                logEvent("Start_connect")
                // If the tunnel is already up, a tap disconnects instead. isConnecting stays true
                // until changeState reports a state that clears it.
                if (mStateService?.state == VpnStateService.State.CONNECTED) {
                    disVpn()
                } else {
                    // The interstitial is preloaded here so it is ready for the later show calls.
                    if (SecurityUtils.appgoogleinter == 1) {
                        StartActivityUtils.loadInterAd(this)
                    }
                    // prepare returns an Intent when the user still has to grant VPN consent and
                    // null when consent already exists. Request code 8 brings the answer back to
                    // onActivityResult.
                    val prepare = VpnService.prepare(this)
                    try {
                        if (prepare != null) {
                            startActivityForResult(prepare, 8)
                        } else {
                            forResultConn()
                        }
                    } catch (e: ActivityNotFoundException) {
                        forResultConn()
                    }
                }
            }

            mBinding.changeServer.setOnClickListener {
                logEvent("change_Serve")
                // Request code 100 sends the picked node back to onActivityResult, where it can
                // start a connection at once.
                openActivityForResult(ServerActivity::class.java, null, 100)
            }
        } catch (e: Exception) {
        }
    }


    override fun initView() {
        try {
            disDisLinkPop()
            isShowToolbar(false)
            mBinding.meMenu.setOnClickListener {
                mBinding.drawerlyout.openDrawer(GravityCompat.START)
            }

            mBinding.ivVip.setOnClickListener {
                openActivity(VipActivity::class.java)
            }
            showAd()
            getStartInfo()
            // The home list comes from HomeModel.getHomeList. The bind and click handlers are
            // empty, so the rows only display data.
            mBinding.recyclerView.linear().setup {
                addType<HomeBean>(R.layout.item_home)
                onBind { }
                onClick(R.id.layout) { }
            }.models = model.getHomeList(this)
            initService()
            // Also run in onRestart, so a change of calendar day is caught both at launch and on
            // return.
            resetDailyFlags()
        } catch (e: Exception) {
        }
    }

    private fun initService() {
        // Every change pushed by the service counts as a real transition (isChange = true), so it
        // can trigger analytics, uploads and navigation.
        stateChangeListener = VpnStateService.VpnStateListener { changeState(true) }
        connectService = object : ServiceConnection {
            override fun onServiceConnected(
                className: ComponentName?,
                service: IBinder?
            ) {
                mStateService = (service as VpnStateService.LocalBinder).service
                // The listener is registered before the null check, so a binder with a null
                // service registers nothing and returns.
                mStateService?.registerListener(stateChangeListener)
                if (mStateService == null) {
                    return
                }
                // isChange = false only syncs the view to the current state, with no analytics,
                // uploads or success screen.
                changeState(false)
                // On first bind, if the tunnel is not up and no node has been chosen, node info is
                // fetched quietly. showProgress=false means no popup and no timeout timer.
                if (mStateService?.state != VpnStateService.State.CONNECTED &&
                    SP.instance.getInt("vpnId") == 0
                ) {
                    getVpnInfo(showProgress = false)
                }
            }

            override fun onServiceDisconnected(className: ComponentName?) {
                // Only the reference is dropped. Until a new bind, every ?. call on the service
                // does nothing.
                mStateService = null
            }
        }
        // BIND_AUTO_CREATE creates the service if it is not running yet, so onServiceConnected
        // fires even on a cold start.
        bindService(
            Intent(this, VpnStateService::class.java),
            connectService,
            Context.BIND_AUTO_CREATE
        )
    }

    /**
     * Node picked in ServerActivity. When it is non-zero, getVpnInfo uses it ahead of both its
     * vpnId argument and sortId. forResultConn clears it when no vpnId is saved.
     */
    var selectVpnId = 0

    /**
     * Handles four request codes: 8 is the VPN consent dialog, 100 is the server picker, 200 runs
     * forResultConn and 201 disconnects. Any result, OK or not, sets isFromActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        isFromActivityResult = true
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                201 -> {
                    try {
                        mStateService?.disconnect()
                    } catch (e: Exception) {
                    }
                }
                200 -> {
                    try {
                        forResultConn()
                    } catch (e: Exception) {
                    }
                }
                8 -> {
                    try {
                        // Once consent is granted, the node is requested directly with the default
                        // vpnId, which skips the reward-ad check in forResultConn.
                        getVpnInfo(type = 1)
                    } catch (e: Exception) {
                    }
                }
                100 -> {
                    try {
                        data?.let {
                            // A missing extra gives 0. Example: the picker returns 7, so
                            // selectVpnId becomes 7. Whether the request is made here or after the
                            // consent dialog (code 8), getVpnInfo ends up with id 7.
                            val vpnId = it.getIntExtra("vpnId", 0)
                            selectVpnId = vpnId
                            Log.e("aaa", "onActivityResult: 选择的节点的id  -- $vpnId")
                            if (SecurityUtils.appgoogleinter == 1) {
                                StartActivityUtils.loadInterAd(this)
                            }
                            val prepare = VpnService.prepare(this)
                            try {
                                if (prepare != null) {
                                    startActivityForResult(prepare, 8)
                                } else {
                                    getVpnInfo(vpnId, type = 1)
                                }
                            } catch (e: ActivityNotFoundException) {
                            }
                        } ?: run {
                            // An OK result with no Intent ends the attempt, so taps are accepted
                            // again.
                            isConnecting = false
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        } else {
            try {
                // Any result other than OK first ends the attempt and closes the popup. Only a
                // refused consent (code 8) goes on to the flow below.
                isConnecting = false
                disDisLinkPop()
                if (requestCode == 8) {
                    // On refused consent the screen still shows popup type 1 and the connecting
                    // view, and it blocks taps for 7 s. After that the view switches to the error
                    // state through one of the ad paths.
                    showDisLinkPop(1)
                    isConnecting = true
                    updateView(2)

                    if (SecurityUtils.appgoogleinter == 1) {
                        StartActivityUtils.loadInterAd(this)
                    }
                    Handler(mainLooper).postDelayed({
                        val rate = SecurityUtils.applovinincre
                        // A result of 0 takes the FbInterActivity path, or resets the view directly
                        // when interstitials are off. Any other result shows the regular
                        // interstitial, or resets the view directly if the activity is finishing.
                        if (SecurityUtils.randomIndex(rate, 100 - rate) == 0) {
                            if (SecurityUtils.appgoogleinter == 1) {
                                val bundle = Bundle()
                                // FbInterActivity is given an empty scenarioName here, while the
                                // connected and disconnected paths give it a className.
                                bundle.putString("scenarioName", "")
                                openActivity(FbInterActivity::class.java, bundle)
                            } else {
                                updateView(3)
                                isConnecting = false
                                disDisLinkPop()
                            }
                        } else if (!isFinishing) {
                            StartActivityUtils.showInterThen(this) {
                                updateView(3)
                                isConnecting = false
                                disDisLinkPop()
                            }
                        } else {
                            updateView(3)
                            isConnecting = false
                            disDisLinkPop()
                        }
                    }, 7000)
                }
            } catch (e: Exception) {
            }
        }

    }

    /**
     * Runs after consent for a tap. If no node is saved, isVip is forced to false and selectVpnId
     * is cleared, so the connection goes straight to getVpnInfo without an ad. Example: vpnId 0
     * with a stored isVip of true leads to a direct request. A saved VIP node leads to the reward
     * ad first.
     */
    private fun forResultConn() {
        try {
            val sp = SP.instance
            if (sp.getInt("vpnId") == 0) {
                sp.putBoolean("isVip", false)
                selectVpnId = 0
            }
            if (sp.getBoolean("isVip")) {
                showDisLinkPop(3)
                // The popup stays for 2 s before the reward ad. The connection is requested only
                // from the runnable, after the ad. If the ad fails to load, a toast is shown and
                // taps are accepted again.
                Handler(mainLooper).postDelayed({
                    disDisLinkPop()
                    val onRewarded: Runnable =
                        Runnable {
                            // If a rewarded ad is already loaded it is reused and only a log line
                            // is written. Otherwise the loader's attempt counter is reset to 0.
                            if (RewardAdCache.rewardAd?.isLoad() == true) {
                                Log.e("aaa", "log: -- 日志 --   复用  激励  广告 ~")
                            } else {
                                RewardAdCache.loadCount = 0
                            }
                            logEvent("unlock_vipserve")
                            // Keeps the popup that getVpnInfo shows next from being closed by the
                            // next updateView(1/3/4).
                            isFromActivityResult = true
                            getVpnInfo(type = 1)
                        }
                    StartActivityUtils.showRewardAd(this, {
                        ToastUtils.showShort(getString(R.string.AD_load_failure))
                        isConnecting = false
                    }, onRewarded)
                }, 2000)
            } else {
                getVpnInfo(type = 1)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Shows popup type 2 and calls disconnect 3 s later. The tap flag stays set until changeState
     * reports DISCONNECTING, DISABLED or an error.
     */
    private fun disVpn() {
        try {
            showDisLinkPop(2)
            if (SecurityUtils.greateInt == 1) {
                StartActivityUtils.loadInterAd(this)
            }
            Handler(mainLooper).postDelayed({
                mStateService?.disconnect()
            }, 3000)
        } catch (e: Exception) {
        }
    }

    private fun getStartInfo() {
        // Sends the device id to StartModel. The result is collected but not used on this screen.
        launchAndCollect(this, { startModel.getStartInfo(ToolUtils.getDeviceId(this@MainActivity)) }) { }
    }

    /**
     * isChange is true only from the service listener. The bind and onNewIntent calls pass false,
     * so they redraw the view but never log, upload or navigate.
     */
    private fun changeState(isChange: Boolean) {
        try {
            if (isChange) {
                Log.e(
                    "aaa",
                    "log: -- 日志 --   VPN 链接状态的改变 --  ${mStateService?.state} --  错误码 -- ${mStateService?.errorState}"
                )
                if (mStateService?.state == VpnStateService.State.CONNECTED) {
                    if (mStateService?.errorState == VpnStateService.ErrorState.NO_ERROR) {
                        val endTime = System.currentTimeMillis()
                        ToolUtils.connectedTime = endTime
                        val elapsedSeconds = (endTime - startLinkTime) / 1000
                        Log.e("aaa", "log: -- 日志 --   距离请求的时间差 秒 = $elapsedSeconds")
                        // when picks the first range that matches, so shared edges go to the
                        // earlier bucket. 3 s gives connect_a, 8 s gives connect_b and 15 s gives
                        // connect_c. Example: a connection 5.7 s after the request gives 5 by
                        // integer division, so connect_b.
                        when (elapsedSeconds) {
                            in 0..3 -> logEvent("connect_a")
                            in 3..8 -> logEvent("connect_b")
                            in 8..15 -> logEvent("connect_c")
                            else -> logEvent("connect_e")
                        }
                        // A successful connection is uploaded with the success text in both fields
                        // and the current server name.
                        uploadError(
                            elapsedSeconds,
                            getString(R.string.success),
                            getString(R.string.success),
                            serverName
                        )
                    } else {
                        // -1 means the tunnel is not up. Code that reads ToolUtils.connectedTime
                        // can tell a real connect time apart from this value.
                        ToolUtils.connectedTime = -1L
                    }
                } else {
                    ToolUtils.connectedTime = -1L
                }
            }
            // Once the service leaves CONNECTING, the 15 s timeout is stopped, so it can only fire
            // during an attempt that is stuck.
            if (mStateService?.state != VpnStateService.State.CONNECTING) {
                mStartLinkTimer?.cancel()
            }

            if (mStateService?.state != VpnStateService.State.CONNECTED) {
                ToolUtils.connectedTime = -1L
            }
            // VpnDisabledService runs only while the state is DISABLED. Any other state, or a
            // missing service (null), stops it if it is running.
            when (mStateService?.state) {
                VpnStateService.State.DISABLED -> if (!ToolUtils.isServiceRunning(
                        this,
                        VpnDisabledService::class.java.name
                    )
                ) {
                    VpnDisabledService.start(this)
                }
                else -> if (ToolUtils.isServiceRunning(
                        this,
                        VpnDisabledService::class.java.name
                    )
                ) {
                    stopService(Intent(this, VpnDisabledService::class.java))
                }
            }

            // Only NO_ERROR leads to the per-state view. Any other error, or a null errorState
            // when no service is bound, shows the error view.
            when (mStateService?.errorState) {
                VpnStateService.ErrorState.NO_ERROR -> {
                    when (mStateService?.state) {
                        VpnStateService.State.CONNECTING -> {
                            if (mStateService?.errorState == VpnStateService.ErrorState.NO_ERROR) {
                                isConnecting = true
                                updateView(2)
                            } else {
                                isConnecting = false
                                updateView(3)
                            }
                        }


                        // Taps are re-enabled as soon as the tunnel is up. The success screen
                        // opens only on a real transition, so a later resync does not open it
                        // again.
                        VpnStateService.State.CONNECTED -> {
                            isConnecting = false
                            if (mStateService?.errorState == VpnStateService.ErrorState.NO_ERROR) {
                                updateView(4)
                                if (isChange) {
                                    logEvent("connect_success")
                                    if (SP.instance.getBoolean("isVip")) {
                                        // A connection made through the reward ad goes to
                                        // SuccessActivity with no interstitial.
                                        openActivity(SuccessActivity::class.java)
                                    } else {
                                        if (SecurityUtils.appgoogleinter == 1) {
                                            val rate = SecurityUtils.applovinincre
                                            // 按配置的比例选择展示的插屏广告
                                            if (SecurityUtils.randomIndex(rate, 100 - rate) == 0) {
                                                val bundle = Bundle()
                                                // FbInterActivity gets the target activity class in
                                                // the bundle and opens it after its own ad.
                                                bundle.putSerializable("className", SuccessActivity::class.java)
                                                openActivity(FbInterActivity::class.java, bundle)
                                            } else {
                                                StartActivityUtils.showInterThen(this) {
                                                    openActivity(SuccessActivity::class.java)
                                                }
                                            }
                                        } else {
                                            openActivity(SuccessActivity::class.java)
                                        }
                                    }
                                    disDisLinkPop()
                                }
                            }
                        }

                        // When the tunnel goes down, the path depends on timeOut. After a normal
                        // disconnect, the view goes idle and a real transition opens the
                        // disconnect success screen (type 1). After a timeout, the view shows the
                        // error and the flag is cleared.
                        VpnStateService.State.DISABLED -> {
                            isConnecting = false
                            if (!timeOut) {
                                updateView(1)
                                if (isChange) {
                                    if (!timeOut) {
                                        if (SecurityUtils.greateInt == 1) {
                                            // The interstitial is picked by weights built from
                                            // greateforeNum, which is the same pattern the
                                            // connected branch uses with applovinincre.
                                            if (0 == SecurityUtils.randomIndex(
                                                    SecurityUtils.greateforeNum,
                                                    100 - SecurityUtils.greateforeNum
                                                )
                                            ) {
                                                val bundle = Bundle()
                                                bundle.putSerializable("className", SuccessActivity::class.java)
                                                bundle.putInt("type", 1)
                                                bundle.putString("scenarioName", "")
                                                openActivity(FbInterActivity::class.java, bundle)
                                            } else {
                                                StartActivityUtils.showDisconnectInterThen(this) {
                                                    val bundle = Bundle()
                                                    bundle.putInt("type", 1)
                                                    openActivity(SuccessActivity::class.java, bundle)
                                                }
                                            }
                                        } else {
                                            val bundle = Bundle()
                                            bundle.putInt("type", 1)
                                            openActivity(SuccessActivity::class.java, bundle)
                                        }
                                        disDisLinkPop()
                                    }
                                }
                            }
                            if (timeOut) {
                                updateView(3)
                            }
                            timeOut = false
                        }


                        // Taps stay blocked while the tunnel is being torn down. Code 5 shows the
                        // idle icon and text.
                        VpnStateService.State.DISCONNECTING -> {
                            isConnecting = true
                            updateView(5)
                        }


                        else -> {
                            // Any other state with no error (or a null state) resets the button to
                            // idle and accepts taps.
                            isConnecting = false
                            updateView(1)
                        }
                    }
                }
                else -> {
                    isConnecting = false
                    updateView(3)

                    mStateService?.errorState?.let { errorState ->
                        Log.e(
                            "aaa",
                            "log: -- 日志 --   VPN 链接 错误 -- ${errorState.name}"
                        )
                        // The error name is sent as the parameter of the connect_failed event.
                        logEvent("connect_failed", errorState.name)
                    }

                    if (isChange) {
                        // A zero startLinkTime means no attempt was made in this activity. The
                        // upload carries the seconds from the request to the error. (connectedTime
                        // is always -1 here, after the reset above.)
                        if (startLinkTime != 0L) {
                            val elapsedSeconds = (System.currentTimeMillis() - startLinkTime) / 1000
                            mStateService?.errorState?.let { errorState ->
                                uploadError(
                                    elapsedSeconds,
                                    errorState.name,
                                    errorState.name,
                                    serverName
                                )
                            }
                                ?: uploadError(elapsedSeconds, "empty", "empty", serverName)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Each return to the activity checks for a new day again. The network callback into HomeModel
     * runs only when the screen is on and the keyguard is not locked, and it runs on the IO
     * dispatcher.
     */
    override fun onRestart() {
        super.onRestart()
        try {
            resetDailyFlags()
            val pm =
                this.getSystemService(Context.POWER_SERVICE) as PowerManager
            val isScreenOn = pm.isScreenOn
            val km =
                this.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            val isLocked = km.inKeyguardRestrictedInputMode()
            if (isScreenOn && !isLocked) {
                lifecycleScope.launch(Dispatchers.IO) {
                    if (NetworkUtils.isAvailable()) model.onNetworkAvailable()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        // Unbinds whenever initService made the binding, even if no binder has arrived yet or the
        // service crashed: the binding stays until it is undone here.
        if (::connectService.isInitialized) {
            unbindService(connectService)
        }
        // Cancelling here keeps onFinish from running after the activity is gone.
        mStartLinkTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Resyncs the view quietly (isChange = false) when a bound service has a state, then closes
     * any popup left open.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            if ((mStateService?.state) != null) {
                changeState(false)
            }
            disDisLinkPop()
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
        // Listener delivery covers only the started period. onServiceConnected also registers, for
        // the case where the binder arrives after onStart.
        mStateService?.registerListener(stateChangeListener)
    }

    override fun onStop() {
        mStateService?.unregisterListener(stateChangeListener)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the flag and name on every resume, so a node saved by ServerActivity shows as
        // soon as the picker closes.
        serverInfo()
    }

    private fun showAd() {
        try {
            logEvent("First_page")
            // The native ad is shown only when the mainle switch is 1. nativeView is added as a
            // lifecycle observer so it follows the activity lifecycle.
            if (SecurityUtils.mainle == 1) {
                mBinding.nativeView.showNativeAd(
                    "YOUR_ADMOB_NATIVE_UNIT_ID",
                    "YOUR_NATIVE_PLACEMENT_ID"
                )
                lifecycle.addObserver(mBinding.nativeView)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Status codes: 1 idle, 2 connecting, 3 error, 4 connected, 5 disconnecting (shown with the
     * idle text). Only codes 1, 3 and 4 may close the popup, and they skip closing it once after
     * an activity result.
     */
    private fun updateView(status: Int) {
        when (status) {
            1 -> {
                if (!isFromActivityResult) {
                    disDisLinkPop()
                }
                isFromActivityResult = false
                mBinding.ivStatus.setImageResource(R.mipmap.icon_connecting)
                mBinding.ivCenter.visibility = View.VISIBLE
                mBinding.stopLayout.visibility = View.GONE
                mBinding.tvStatus.text = getString(R.string.connect)
            }

            2 -> {
                mBinding.ivStatus.setImageResource(R.mipmap.icon_connecting)
                mBinding.ivCenter.visibility = View.VISIBLE
                mBinding.stopLayout.visibility = View.GONE
                mBinding.tvStatus.text = getString(R.string.connecting)
            }

            3 -> {
                if (!isFromActivityResult) {
                    disDisLinkPop()
                }
                isFromActivityResult = false
                mBinding.ivStatus.setImageResource(R.mipmap.error)
                mBinding.ivCenter.visibility = View.GONE
                mBinding.stopLayout.visibility = View.GONE
                mBinding.tvStatus.text = getString(R.string.conn_error)
            }

            4 -> {
                if (!isFromActivityResult) {
                    disDisLinkPop()
                }
                isFromActivityResult = false
                mBinding.ivStatus.setImageResource(R.mipmap.icon_connecting)
                // INVISIBLE keeps the center image's space in the layout while the stop layout is
                // shown. The other codes use GONE or VISIBLE.
                mBinding.ivCenter.visibility = View.INVISIBLE
                mBinding.tvStatus.text = getString(R.string.connected)
                mBinding.stopLayout.visibility = View.VISIBLE

            }

            5 -> {
                mBinding.ivStatus.setImageResource(R.mipmap.icon_connecting)
                mBinding.ivCenter.visibility = View.VISIBLE
                mBinding.stopLayout.visibility = View.GONE
                mBinding.tvStatus.text = getString(R.string.connect)
            }
        }
    }

    /**
     * Cached on each resume from SP and attached to every error or success upload, so an upload
     * names the server shown at that time.
     */
    private var serverName = ""
    fun serverInfo() {
        val sp = SP.instance
        val imgUrl = sp.getString("countryImage")
        mBinding.ivImage.load(imgUrl) {
            transformations(CircleCropTransformation())
        }
        val nodeName = sp.getString("countryName")
        serverName = nodeName
        // An empty stored name shows the change-server prompt instead.
        mBinding.serverName.text = nodeName.ifEmpty { getString(R.string.change_server) }

    }

    /**
     * Id order: the vpnId argument (by default the saved vpnId), then sortId when that is 0, and
     * selectVpnId overrides both when it is non-zero. Example: vpnId 5 with selectVpnId 9 gives 9.
     * vpnId 0, sortId 0 and selectVpnId 0 sends 0.
     */
    private fun getVpnInfo(
        vpnId: Int = SP.instance.getInt("vpnId"),
        showProgress: Boolean = true,
        type: Int = 1
    ) {
        // The time is reset on every call, including the silent request made on bind, so elapsed
        // times in changeState count from the latest request.
        startLinkTime = System.currentTimeMillis()
        var id = if (vpnId == 0) SP.instance.getInt("sortId") else vpnId
        if (selectVpnId != 0) {
            id = selectVpnId
        }
        if (showProgress) {
            // type picks the PopLinkDis variant. The 15 s timer runs only together with a visible
            // popup.
            showDisLinkPop(type)
            startLinkDownTime()
        }
        // Only the failure branch is handled here. Success is seen through the state changes that
        // the service delivers to changeState.
        launchAndCollect(this, { model.getVpnInfo(id) }) {
            onFailed = { error ->
                // The attempt ends here: the popup goes and taps are accepted again. The upload
                // carries the seconds from the request to the failure.
                isConnecting = false
                disDisLinkPop()
                val elapsedSeconds = (System.currentTimeMillis() - startLinkTime) / 1000
                uploadError(elapsedSeconds, error, error, serverName)
            }
        }
    }

    private fun showDisLinkPop(type: Int) {
        try {
            // The previous popup is dismissed first, so disLinkPop always refers to the one most
            // recently shown.
            disLinkPop?.dismiss()
            val popupInfo = PopupInfo()
            popupInfo.b = false
            popupInfo.c = 22
            val popView: BasePopupView = PopLinkDis(this, type)
            popView.popupInfo = popupInfo
            disLinkPop = popView.show()
        } catch (e: Exception) {
        }
    }

    private fun disDisLinkPop() {
        try {
            disLinkPop?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * A 15 s one-shot timer that ignores its ticks. onFinish acts only if the service is still
     * CONNECTING with no error. It sets timeOut, disconnects, uploads a 15 s timeout and shows the
     * disconnect interstitial with an empty continuation. The DISABLED state that follows then
     * shows the error view.
     */
    private fun startLinkDownTime() {
        mStartLinkTimer?.cancel()
        mStartLinkTimer = object : CountDownTimer(15000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                if (mStateService?.state == VpnStateService.State.CONNECTING) {
                    if (mStateService?.errorState == VpnStateService.ErrorState.NO_ERROR) {
                        timeOut = true
                        ToastUtils.showShort(getString(R.string.time_out))
                        mStateService?.disconnect()
                        disDisLinkPop()
                        uploadError(
                            15L,
                            getString(R.string.time_out_1),
                            getString(R.string.time_out_1),
                            serverName
                        )
                        StartActivityUtils.showDisconnectInterThen(this@MainActivity) { }
                    }
                }
            }
        }.start()
    }

    /**
     * Fire-and-forget: launchWithNoData gives no result back here. Every call site in this
     * activity passes the same text as both uploadType and uploadTerm.
     */
    private fun uploadError(uploadTime: Long, uploadType: String, uploadTerm: String, serverName: String) {
        launchWithNoData(this) {
            model.uploadError(uploadTime, uploadType, uploadTerm, serverName)
        }
    }

    // 跨天后重置当日的计时标记
    private fun resetDailyFlags() {
        // Compares the stored day with today's yyyy-MM-dd string in the device's default time
        // zone. On the first run the stored value is empty, so nothing is reset and only today is
        // recorded.
        val sp = SP.instance
        val lastReaderDay: String = sp.getString("lastReaderDay")

        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val toDay = dateFormat.format(Date())

        if (!lastReaderDay.isEmpty() && lastReaderDay != toDay) {
            // lastReaderTime is written through the raw editor with a synchronous commit. The
            // booleans are written through the SP helpers.
            val editor = sp.preferences.edit()
            editor.putLong("lastReaderTime", 0L)
            editor.commit()
            sp.putBoolean("oneMin", false)
            sp.putBoolean("thirtyMin", false)
            sp.putBoolean("sixtyMin", false)
            sp.putBoolean("oneHour", false)

        }
        // Written on every call, so the reset runs at most once per calendar day.
        sp.putString("lastReaderDay", toDay)
    }
}
