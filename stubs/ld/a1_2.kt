// Stand-in for an obfuscated coroutine-library internal: the job, handed on to kotlinx's Job (its key and
// members f, N, a are in app/util/e_2.kt, the one package where AppUtils sees them without an import).
package ld

typealias a1_2 = kotlinx.coroutines.Job
