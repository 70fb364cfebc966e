/*
 * Shows a native ad of a fixed placement full screen and moves on once closed, either by the close
 * button or at once when the ad fails to load. close then opens the activity class given in the
 * className extra, forwarding the type extra, or else this app's launcher activity, and finishes
 * itself.
 */
package com.valtavo.ad_library.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.anythink.nativead.api.ATNative
import com.valtavo.ad_library.topon.NativeTopOnView
import ic.R

/**
 * A native ad shown full screen. On close it opens the `className` activity with the `type`
 * extra, or returns to the launcher activity.
 */
class FbInterActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionBar?.hide()
        setContentView(R.layout.activity_fb_inter)
        val container = findViewById<FrameLayout>(R.id.ad_container)
        ATNative(this, PLACEMENT).load({ ad ->
            val scenario = intent.getStringExtra("scenarioName") ?: ""
            // Index 0 places the ad beneath the container's other children, so those stay drawn on
            // top of it.
            container.addView(NativeTopOnView(this, scenario = scenario, nativeAd = ad), 0)
        }, { close() })
        findViewById<View>(R.id.tv_close).setOnClickListener { close() }
    }

    private fun close() {
        @Suppress("DEPRECATION")
        val next = intent.getSerializableExtra("className") as Class<*>?
        startActivity(
            if (next != null) {
                Intent(this, next).putExtra("type", intent.getIntExtra("type", 0))
            } else {
                // setPackage keeps the launcher intent within this app.
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
            }
        )
        finish()
    }

    companion object {
        private const val PLACEMENT = "full_screen_native_placement"
    }
}
