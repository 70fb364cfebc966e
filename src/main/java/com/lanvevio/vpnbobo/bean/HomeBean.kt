package com.lanvevio.vpnbobo.bean

/** A row of the main screen's list. */
data class HomeBean(val title: String)

/** A VPN node as the backend lists it. */
data class NodeBean(
    val id: Int,
    val name: String,
    val image: String,
    val host: String,
    val port: Int,
    val vip: Boolean,
)
