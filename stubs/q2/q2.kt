// Stand-in for an obfuscated image-loading client: the builder, its factories (opaque products) and the client built from its parts.
package q2

import android.content.Context

abstract class g_2 {
    class a_2(context: Context) {
        @JvmField val a: Context = context
        @JvmField val b: Any = Any()
        @JvmField val c: List<Any> = emptyList()
    }
}

class i_2(
    @JvmField val a: Context, @JvmField val b: Any, @JvmField val c: Lazy<Any>, @JvmField val d: Lazy<Any>,
    @JvmField val e: Lazy<Any>, @JvmField val f: q2.a_2, @JvmField val g: List<Any>,
) : g_2()

class d_2(@JvmField val b: g_2.a_2) : () -> Any { override fun invoke(): Any = Any() }
class e_2(@JvmField val b: g_2.a_2) : () -> Any { override fun invoke(): Any = Any() }
class a_2
object f_2 { @JvmField val s: () -> Any = ::Any }
