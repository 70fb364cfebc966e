// Stand-in for an obfuscated ad SDK internal: the flag store read as p_2.d.c.a(flag); unset flags read false.
package u6

object p_2 {
    @JvmField val d = r()
    class r { @JvmField val c = q() }
    class q {
        @JvmField val m: MutableMap<Any, Any> = java.util.concurrent.ConcurrentHashMap()
        fun a(flag: Any): Any = m[flag] ?: false
    }
}
