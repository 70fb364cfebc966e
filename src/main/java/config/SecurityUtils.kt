package config

import kotlin.random.Random

/** The remote config, with the defaults used until the backend answers. */
object SecurityUtils {
    /** 1 shows the native ad on the main screen. */
    var mainle = 0
    /** 1 shows an interstitial (or the full-screen native ad) around connecting. */
    var appgoogleinter = 0
    /** Percent of those that take the full-screen native ad. */
    var applovinincre = 50
    /** 1 shows an interstitial (or the full-screen native ad) around disconnecting. */
    var greateInt = 0
    /** Percent of those that take the full-screen native ad. */
    var greateforeNum = 50

    /** 0 with chance first / (first + second), else 1. */
    fun randomIndex(first: Int, second: Int): Int =
        if (Random.nextInt(first + second) < first) 0 else 1
}
