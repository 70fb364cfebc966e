// Stand-in for an obfuscated coroutine-library internal: the coroutine context, handed on to kotlin's.
package vc

typealias f_2 = kotlin.coroutines.CoroutineContext
