// Stand-in for an obfuscated ad SDK internal: the holder whose t.zza().zzp() AppUtils hands out (no value here).
package c8

object la_2 {
    @JvmField val t = k()
    class k {
        fun zza(): k = this
        fun zzp(): Any? = null
    }
}
