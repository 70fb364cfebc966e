// Stand-in for an obfuscated dependency-injection internal: a memoizing provider (computed once, on first use).
package c5

object a_2 {
    @JvmStatic fun <T> h(p: () -> T): Lazy<T> = lazy(p)
}
