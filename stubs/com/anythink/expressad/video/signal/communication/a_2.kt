// Stand-in for an obfuscated ad SDK internal: frame-size arithmetic, a * b / c + d.
package com.anythink.expressad.video.signal.communication

object a_2 {
    @JvmStatic fun a(a: Int, b: Int, c: Int, d: Int): Int = a * b / c + d
}
