/*
 * Shows a low-importance notification for as long as the service exists and removes it in
 * onDestroy; tapping it opens MainActivity. onCreate creates the channel where the platform needs
 * one, builds the notification and posts it under a fixed id, which onDestroy cancels.
 */
package com.lanvevio.vpnbobo.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.lanvevio.vpnbobo.ui.MainActivity
import com.vpnbooster.pro.R

/** Runs while the VPN is off and shows a "VPN is off" notification that opens the app. */
class VpnDisabledService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        val manager = getSystemService(NotificationManager::class.java)
        // Notification channels exist from API 26; below that the builder takes no channel id.
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.vpn_off), NotificationManager.IMPORTANCE_LOW)
            )
            Notification.Builder(this, CHANNEL)
        } else {
            @Suppress("DEPRECATION") Notification.Builder(this)
        }
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        manager.notify(
            NOTIFICATION_ID,
            builder.setSmallIcon(R.mipmap.icon_connecting)
                .setContentTitle(getString(R.string.vpn_off))
                .setContentText(getString(R.string.vpn_off_text))
                .setContentIntent(open)
                .build()
        )
    }

    override fun onDestroy() {
        getSystemService(NotificationManager::class.java).cancel(NOTIFICATION_ID)
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "vpn_off"
        private const val NOTIFICATION_ID = 1

        /**
         * A second start while the service runs does not call onCreate again, so the notification
         * is posted once. Called from the background on API 26 and later, startService throws
         * IllegalStateException.
         */
        fun start(context: Context) {
            context.startService(Intent(context, VpnDisabledService::class.java))
        }
    }
}
