// Stand-in for an obfuscated coroutine-library internal: a named symbol (a marker value).
package qd

class s_2(@JvmField val a: String) {
    override fun toString() = "<$a>"
}
