package ic

import config.SecurityUtils

/** The ad library's config: the splits for the native ad's template (u) and click area (v). */
object b_2 {
    var u = 50
    var v = 50

    object a {
        fun d(first: Int, second: Int): Int = SecurityUtils.randomIndex(first, second)
    }
}
