/*
 * Robolectric tests that pin AppUtils' companion helpers and a few instance methods: MPEG audio
 * frame size and samples per frame, sensitive-input detection, collection-to-array copying, list
 * simplification, interrupt-keeping waits on futures, precondition checks, coroutine job helpers,
 * consent resolution and tagged logging. Some tests change shared state, namely the flags map, the
 * per-class state held through h5.a_2 and the thread's interrupt status, and clean() resets all
 * three after each test.
 */
package app.util

import android.text.InputType.*
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.TextView
import app.util.AppUtils.Companion as U
import kotlinx.coroutines.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.util.concurrent.CompletableFuture as F
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.ExecutionException
import kotlin.coroutines.EmptyCoroutineContext as None

@RunWith(RobolectricTestRunner::class)
class AppUtilsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val flags = u6.p_2.d.c.m
    private val me = AppUtils::class.java
    /**
     * Returns the thrown exception so its message or cause can be checked; a subtype of T also
     * passes.
     */
    private inline fun <reified T : Throwable> ex(noinline f: () -> Unit): T = assertThrows(T::class.java, f)

    @After fun clean() { h5.a_2.m.remove(me); flags.clear(); Thread.interrupted() }

    // getFrameSize + getSamplesPerFrame; h(version, layer, bitrate index, rate index, padding)
    private fun h(v: Int, l: Int, br: Int, sr: Int, p: Int = 0) =
        (0x7FF shl 21) or (v shl 19) or (l shl 17) or (br shl 12) or (sr shl 10) or (p shl 9)
    /**
     * A valid header gives both its size in bytes and its sample count; an invalid one gives -1
     * for both.
     */
    private fun frame(size: Int, samples: Int, h: Int) {
        assertEquals(size, U.getFrameSize(h)); assertEquals(samples, U.getSamplesPerFrame(h))
    }
    /**
     * Version 3 is MPEG-1, layer bits 1 are Layer III, bitrate index 9 is 128 kbps and rate index
     * 0 is 44100 Hz, so 417.96 is truncated to 417.
     */
    @Test fun mpeg1L3() = frame(417, 1152, h(3, 1, 9, 0)) // 144*128000/44100
    @Test fun mpeg1L2() = frame(385, 1152, h(3, 2, 8, 1, 1)) // 144*128000/48000+1
    @Test fun mpeg1L1() = frame(196, 384, h(3, 3, 4, 2, 1)) // (12*128000/32000+1)*4
    /**
     * The slot count is truncated before scaling: 34.8 becomes 34 and gives 136, not the 139 that
     * scaling first would give.
     */
    @Test fun mpeg2L1() = frame(136, 384, h(2, 3, 4, 0)) // 12*64000/22050=34, *4
    @Test fun mpeg2L2() = frame(384, 1152, h(2, 2, 8, 1)) // 144*64000/24000
    /**
     * MPEG-2 Layer III halves the factor to 72 and the samples to 576; 208.98 truncates to 208.
     */
    @Test fun mpeg2L3() = frame(208, 576, h(2, 1, 8, 0)) // 72*64000/22050
    @Test fun mpeg25L3() = frame(289, 576, h(0, 1, 4, 2, 1)) // 72*32000/8000+1
    /**
     * Clearing the top bit breaks the 11-bit sync pattern, so the header is rejected although its
     * other fields are those of the valid mpeg1L3 header.
     */
    @Test fun badSync() { val b = h(3, 1, 9, 0) and 0x7FFFFFFF; assertFalse(U.isValidFrameHeader(b)); frame(-1, -1, b) }
    /**
     * Here and in the next three tests one field alone is invalid, the rest being those of the
     * valid mpeg1L3 header.
     */
    @Test fun reservedVersion() = frame(-1, -1, h(1, 1, 9, 0))
    @Test fun reservedLayer() = frame(-1, -1, h(3, 0, 9, 0))
    @Test fun freeFormat() = frame(-1, -1, h(3, 1, 0, 0))
    @Test fun reservedRate() = frame(-1, -1, h(3, 1, 9, 3))

    // isSensitiveInput
    private fun tv(type: Int = TYPE_CLASS_TEXT, text: String = "") = TextView(ctx).apply { inputType = type; setText(text) }
    private fun sens(type: Int = TYPE_CLASS_TEXT, text: String = "") = U.isSensitiveInput(tv(type, text))
    /**
     * The password variation is set without TYPE_CLASS_TEXT, so those bits alone must be enough.
     */
    @Test fun password() = assertTrue(sens(TYPE_TEXT_VARIATION_PASSWORD))
    /**
     * The input type stays plain text; only the password transformation marks the field.
     */
    @Test fun passwordShown() = assertTrue(U.isSensitiveInput(tv().apply { transformationMethod = PasswordTransformationMethod() }))
    /**
     * Passes Luhn: doubling every second digit from the right gives 7*2 + 8 = 22, the others add
     * 8, and 30 is a multiple of 10.
     */
    @Test fun cardInGroups() = assertTrue(sens(text = "4111 1111 1111 1111"))
    /**
     * A last digit of 2 makes the sum 31, so grouped digits of card length are not enough on their
     * own.
     */
    @Test fun failedLuhn() = assertFalse(sens(text = "4111 1111 1111 1112"))
    /**
     * Zeros pass Luhn with a sum of 0, so only the ten-digit length keeps this from counting as a
     * card.
     */
    @Test fun tooShortForCard() = assertFalse(sens(text = "0000 0000 00"))
    @Test fun personName() = assertTrue(sens(TYPE_TEXT_VARIATION_PERSON_NAME))
    @Test fun postalAddress() = assertTrue(sens(TYPE_TEXT_VARIATION_POSTAL_ADDRESS))
    @Test fun phone() = assertTrue(sens(TYPE_CLASS_PHONE))
    @Test fun emailType() = assertTrue(sens(TYPE_TEXT_VARIATION_EMAIL_ADDRESS))
    @Test fun emailText() = assertTrue(sens(text = "ann@example.com"))
    @Test fun plainText() = assertFalse(sens(text = "hello"))
    @Test fun notTextView() = assertFalse(U.isSensitiveInput(View(ctx)))
    /**
     * Once h5.a_2.a has been called with AppUtils' class, isSensitiveInput answers false even for
     * a password field.
     */
    @Test fun markedSkipped() { h5.a_2.a(RuntimeException(), me); assertFalse(sens(TYPE_TEXT_VARIATION_PASSWORD)) }
    /**
     * An exception from getInputType does not escape: the answer is false, and h5.a_2.b then
     * reports true for AppUtils' class.
     */
    @Test fun throwMarks() {
        assertFalse(U.isSensitiveInput(object : TextView(ctx) { override fun getInputType(): Int = error("") })); assertTrue(h5.a_2.b(me))
    }

    // toObjectArray, toTypedArray (c(n, ...) says size n but iterates its items)
    private fun c(n: Int, vararg items: Any?) = object : AbstractCollection<Any?>() {
        // Size and iteration disagree, so the copy tests show the result follows what the iterator
        // yields, growing or trimming away from the reported size.
        override val size get() = n
        override fun iterator() = items.iterator()
    }
    @Test fun objEmptyShared() = assertSame(U.EMPTY_ARRAY, U.toObjectArray(c(0)))
    @Test fun objOne() = assertArrayEquals(arrayOf("a"), U.toObjectArray(c(1, "a")))
    @Test fun objGrows() = assertArrayEquals(arrayOf(1, 2, 3), U.toObjectArray(c(1, 1, 2, 3)))
    @Test fun objTrims() = assertArrayEquals(arrayOf(1), U.toObjectArray(c(3, 1)))
    /**
     * No items fit any array: the same array comes back with a null written just past the copied
     * elements, here at index 0, and later slots untouched.
     */
    @Test fun typedEmpty() { val a = arrayOf<Any?>(1, 2); assertSame(a, U.toTypedArray(c(0), a)); assertArrayEquals(arrayOf(null, 2), a) }
    @Test fun typedOneFits() { val a = arrayOf<Any?>(1, 2); assertSame(a, U.toTypedArray(c(1, 3), a)); assertArrayEquals(arrayOf(3, null), a) }
    /**
     * A new array is made when the items do not fit, and it keeps the String component type
     * instead of Object.
     */
    @Test fun typedMoreThanArray() {
        @Suppress("UNCHECKED_CAST") val r = U.toTypedArray(c(3, "a", "b", "c"), arrayOfNulls<String>(1) as Array<Any?>)
        assertArrayEquals(arrayOf("a", "b", "c"), r); assertEquals(String::class.java, r.javaClass.componentType)
    }

    // simplifyList
    @Test fun simplifyEmpty() = assertEquals(emptyList<Any>(), U.simplifyList(arrayListOf<Any>()))
    /**
     * One element gives a list equal to a singleton list; two or more return the very same
     * instance.
     */
    @Test fun simplifyOne() = assertEquals(java.util.Collections.singletonList(1), U.simplifyList(arrayListOf(1)))
    @Test fun simplifyMany() { val l = arrayListOf(1, 2); assertSame(l, U.simplifyList(l)) }

    // getUninterruptibly: interrupted, get() throws once, is retried, the flag restored
    private fun later(act: () -> Unit) = Thread { Thread.sleep(300); act() }.start()
    /**
     * The interrupt comes before the wait and the value arrives 300 ms later; the first
     * Thread.interrupted() shows the flag was restored, the second that the check cleared it.
     */
    @Test fun keepsInterrupt() {
        val f = F<Int>(); later { f.complete(7) }; Thread.currentThread().interrupt()
        assertEquals(7, U.getUninterruptibly(f)); assertTrue(Thread.interrupted()); assertFalse(Thread.interrupted())
    }
    /**
     * A failed future surfaces as ExecutionException with the IOException as cause, and the
     * interrupt is restored on this path too.
     */
    @Test fun failureKeepsInterrupt() {
        val f = F<Int>(); later { f.completeExceptionally(IOException()) }; Thread.currentThread().interrupt()
        assertTrue(ex<ExecutionException> { U.getUninterruptibly(f) }.cause is IOException); assertTrue(Thread.interrupted())
    }

    // preconditions, isMainThread
    @Test fun checkArgument() {
        U.checkArgument(true); ex<IllegalArgumentException> { U.checkArgument(false) }
        assertEquals("m", ex<IllegalArgumentException> { U.checkArgument(false, "m") }.message)
    }
    @Test fun checkState() {
        U.checkState(true, "m"); ex<IllegalStateException> { U.checkState(false) }
        assertEquals("m", ex<IllegalStateException> { U.checkState(false, "m") }.message)
    }
    @Test fun checkIndex() {
        // Valid indexes run from 0 to size - 1, so both 1 and -1 throw for size 1.
        U.checkIndex(0, 1); ex<IndexOutOfBoundsException> { U.checkIndex(1, 1) }; ex<IndexOutOfBoundsException> { U.checkIndex(-1, 1) }
    }
    @Test fun checkNotNullKey() {
        // A null value is allowed; a null key throws with the entry shown as key=value.
        U.checkNotNullKey(1, null); assertEquals("null key in entry: null=v", ex<NullPointerException> { U.checkNotNullKey(null, "v") }.message)
    }
    @Test fun requireNotEmpty() {
        assertEquals("a", U.requireNotEmpty("a")); ex<IllegalArgumentException> { U.requireNotEmpty("") }
        ex<IllegalArgumentException> { U.requireNotEmpty(null) }
    }
    @Test fun indexOverflow() = assertEquals("Index overflow has happened.", ex<ArithmeticException> { U.throwIndexOverflow() }.message)
    /**
     * Under Robolectric the test body runs on the main thread; join() waits so o holds the other
     * thread's answer.
     */
    @Test fun mainThread() {
        var o = true; Thread { o = U.isMainThread() }.apply { start(); join() }; assertTrue(U.isMainThread()); assertFalse(o)
    }

    // ensureJobActive, getJob, cancelJobIfPresent
    private fun cancelled() = Job().apply { cancel(CancellationException("stop")) }
    @Test fun activeJob() = runBlocking { U.ensureJobActive(coroutineContext); assertSame(coroutineContext[Job], U.getJob(coroutineContext)) }
    /**
     * A Job is itself a coroutine context element, so a cancelled Job is passed directly, and its
     * cancel message comes through.
     */
    @Test fun ensureCancelled() = assertEquals("stop", ex<CancellationException> { U.ensureJobActive(cancelled()) }.message)
    /**
     * A context without any Job counts as active and does not throw.
     */
    @Test fun ensureNoJob() = U.ensureJobActive(None)
    @Test fun getCancelled() { val j = cancelled(); assertSame(j, U.getJob(CoroutineName("n") + j)) }
    /**
     * Without a Job, getJob throws IllegalStateException rather than returning null.
     */
    @Test fun getNoJob() { ex<IllegalStateException> { U.getJob(CoroutineName("n")) } }
    @Test fun cancelActive() { val j = Job(); U.cancelJobIfPresent(CoroutineName("n") + j); assertTrue(j.isCancelled) }
    @Test fun cancelNoJob() = U.cancelJobIfPresent(None)

    // resolveConsentState
    @Test fun consentC4First() { flags[w7.eq.c4] = true; flags[w7.eq.b4] = true; assertSame(w7.x80.c, U.resolveConsentState()) }
    /**
     * With c4 and b4 both set, c4's result is chosen; b4 alone gives x80.a and neither gives
     * x80.e.
     */
    @Test fun consentB4() { flags[w7.eq.b4] = true; assertSame(w7.x80.a, U.resolveConsentState()) }
    @Test fun consentDefault() = assertSame(w7.x80.e, U.resolveConsentState())

    // logWarning, logVerbose
    private fun logged() = ShadowLog.getLogsForTag("InstallReferrerClient").map { it.type to it.msg }
    @Test fun warning() { U.logWarning("w"); assertEquals(listOf(Log.WARN to "w"), logged()) }
    /**
     * Verbose output appears only once ShadowLog makes the tag loggable at VERBOSE.
     */
    @Test fun verboseOff() { U.logVerbose("v"); assertEquals(listOf<Any>(), logged()) }
    @Test fun verboseOn() {
        ShadowLog.setLoggable("InstallReferrerClient", Log.VERBOSE); U.logVerbose("v"); assertEquals(listOf(Log.VERBOSE to "v"), logged())
    }

    // createExtractors/c, the overrides, createClient
    @Test fun extractors() = assertEquals(listOf(w7.z2_2::class, w7.w1_2::class, w7.v2_2::class), AppUtils().c(null, null).map { it::class })
    @Test fun overrides() {
        // a_6 calls the listener's zzb exactly once, b returns null for this pair, and zza_3 only
        // has to return without throwing.
        var n = 0; val u = AppUtils(ctx); u.a_6(object : w7.yn0 { override fun zzb() { n++ } }); assertEquals(1, n)
        assertNull(u.b("x", "y")); u.zza_3()
        // Each call to d() gives a new, empty ConcurrentSkipListMap.
        val m = u.d(); assertTrue(m is ConcurrentSkipListMap<*, *> && m.isEmpty()); assertNotSame(m, u.d())
    }
    /**
     * The returned q2.i_2 holds the very context passed in, in field a.
     */
    @Test fun createClient() = assertSame(ctx, (U.createClient(ctx) as q2.i_2).a)
}
