/*
 * Owns at most one tunnel and the connection state that goes with it. A start intent with a host
 * leads to connect, which closes any current tunnel, opens a new one and gets its result posted to
 * the main thread; disconnect tears the tunnel down. Every change goes through setState, which
 * sets state and errorState together and notifies the listeners that screens register through
 * LocalBinder.
 */
package com.valtavo.vpnbobo.logic

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import tunnel.Tunnel

/**
 * Keeps the tunnel and its state. Screens bind to it and listen; a connect request arrives as a
 * service start with the node's host, port and name.
 */
class VpnStateService : Service() {

    enum class State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    /**
     * Every Tunnel.Failure name must match one of these, because onTunnelResult maps it with
     * valueOf, which throws IllegalArgumentException for a name not listed.
     */
    enum class ErrorState { NO_ERROR, LOOKUP_FAILED, UNREACHABLE, GENERIC_ERROR }

    fun interface VpnStateListener {
        fun stateChanged()
    }

    inner class LocalBinder : Binder() {
        val service: VpnStateService get() = this@VpnStateService
    }

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = LinkedHashSet<VpnStateListener>()
    private var tunnel: Tunnel? = null

    var state = State.DISABLED
        private set
    var errorState = ErrorState.NO_ERROR
        private set

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start without a host is ignored, and START_NOT_STICKY keeps the system from restarting
        // the service after killing it; a missing port reads as 0.
        val host = intent?.getStringExtra(EXTRA_HOST) ?: return START_NOT_STICKY
        connect(host, intent.getIntExtra(EXTRA_PORT, 0))
        return START_NOT_STICKY
    }

    private fun connect(host: String, port: Int) {
        tunnel?.close()
        setState(State.CONNECTING, ErrorState.NO_ERROR)
        lateinit var next: Tunnel
        // A result of a tunnel that was replaced or closed meanwhile is dropped.
        next = Tunnel(host, port) { failure -> handler.post { if (tunnel === next) onTunnelResult(failure) } }
        tunnel = next
        next.open()
    }

    private fun onTunnelResult(failure: Tunnel.Failure?) {
        if (failure == null) {
            setState(State.CONNECTED, ErrorState.NO_ERROR)
        } else {
            tunnel = null
            setState(State.DISABLED, ErrorState.valueOf(failure.name))
        }
    }

    fun disconnect() {
        // Listeners see DISCONNECTING and then DISABLED within the same call; errorState is kept
        // for the first and cleared with the second.
        setState(State.DISCONNECTING, errorState)
        tunnel?.close()
        tunnel = null
        setState(State.DISABLED, ErrorState.NO_ERROR)
    }

    fun registerListener(listener: VpnStateListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: VpnStateListener) {
        listeners.remove(listener)
    }

    private fun setState(newState: State, newError: ErrorState) {
        state = newState
        errorState = newError
        // Notifying a copy lets a listener unregister itself during the callback without a
        // ConcurrentModificationException.
        listeners.toList().forEach { it.stateChanged() }
    }

    override fun onDestroy() {
        tunnel?.close()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_HOST = "host"
        const val EXTRA_PORT = "port"
    }
}
