// Stand-in for obfuscated helpers AppUtils calls in its own package: e_2.i, the text of a view, and the
// Job members named through ld.a1_2: key b_2.s, f() isActive, N() its cancellation exception, a() cancel.
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.util

import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

object e_2 {
    @JvmStatic fun i(view: android.widget.TextView): String = view.text.toString()
}

internal val Job.Key.b_2: Job.Key get() = this
internal val Job.Key.s: Job.Key get() = this
internal fun Job.f(): Boolean = isActive
internal fun Job.N(): CancellationException = getCancellationException()
internal fun Job.a(cause: CancellationException?) = cancel(cause)
