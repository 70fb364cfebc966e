// Stand-in for an obfuscated library interface that AppUtils implements: a consumer of one value.
package bb

interface p_2 {
    fun a_6(value: Any?)
}
