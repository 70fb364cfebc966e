// Stand-in for obfuscated ad SDK internals: consent flags and states, media extractors, ad values, two interfaces.
package w7

import android.net.Uri

object eq {
    const val b4 = "b4"
    const val c4 = "c4"
}

class ay1(private val n: String) { override fun toString() = n }

object x80 {
    @JvmField val a = ay1("a")
    @JvmField val c = ay1("c")
    @JvmField val e = ay1("e")
}

interface eq2
class z2_2 : eq2
class w1_2 : eq2
class v2_2 : eq2

class tg0(@JvmField val a: Int)
class ek0(@JvmField val a: Int)

interface yn0 { fun zzb() }

interface jq2 { fun c(uri: Uri?, map: Map<*, *>?): Array<eq2> }
interface xp0 { fun zza_3(): Any? }
