// Stand-in for two obfuscated library interfaces that AppUtils implements: a two-string function and a factory.
package h8

interface e_2 {
    fun b(first: String?, second: String?): String?
}

interface x1_2 {
    fun d(): Any
}
