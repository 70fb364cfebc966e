// Stand-in for an obfuscated ad SDK internal: the crash shield; a throw marks its owner, whose code is then skipped.
package h5

object a_2 {
    @JvmField val m: MutableSet<Any> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    @JvmStatic fun a(t: Throwable, owner: Any) { m.add(owner) }
    @JvmStatic fun b(owner: Any): Boolean = owner in m
}
