/*
 * Gathers unrelated helpers behind one open class that implements five interfaces: the instance
 * overrides return extractor arrays, a fresh concurrent sorted map or a null string, while the
 * companion holds shared instances, rate tables and static helpers. The main data path is MPEG
 * audio: a 32-bit frame header passes isValidFrameHeader, then its version, layer, bitrate and
 * sample-rate bit fields are read and looked up in the companion tables to give a frame size or a
 * samples-per-frame count, with -1 for any rejected field. Other helpers copy collections into
 * arrays, check preconditions, inspect coroutine jobs and test whether a TextView holds sensitive
 * input.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import bb.p_2

import c8.la_2

import h8.x1_2

import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

import q2.f_2
import q2.g_2
import q2.i_2

import qd.s_2

import w7.ay1
import w7.ek0
import w7.eq
import w7.eq2
import w7.jq2
import w7.tg0
import w7.v2_2
import w7.w1_2
import w7.x80
import w7.xp0
import w7.yn0
import w7.z2_2

open class AppUtils : p_2, h8.e_2, x1_2, jq2, xp0 {

    constructor()

    /**
     * The context argument is not stored or read, so this builds the same object as the
     * no-argument constructor.
     */
    constructor(context: Context?)

    /**
     * Each call builds a new array of three new extractor objects, so callers never share
     * extractor instances.
     */
    fun createExtractors(): Array<eq2> {
        return arrayOf(z2_2(), w1_2(), v2_2())
    }

    override fun zza_3(): Any? {
        return la_2.t.zza().zzp()
    }

    /**
     * The cast throws if value is null or not a yn0, so callers must pass a yn0.
     */
    override fun a_6(value: Any?) {
        (value as yn0).zzb()
    }

    override fun b(first: String?, second: String?): String? {
        return null
    }

    /**
     * Both arguments are ignored; the result is always a fresh array from createExtractors.
     */
    override fun c(uri: Uri?, map: Map<*, *>?): Array<eq2> {
        return createExtractors()
    }

    /**
     * A new map per call; ConcurrentSkipListMap keeps keys sorted by natural ordering and rejects
     * null keys, so stored keys must be non-null and mutually Comparable.
     */
    override fun d(): Any {
        return ConcurrentSkipListMap<Any, Any>()
    }

    companion object {
        /**
         * Shared zero-length result that toObjectArray returns for empty input instead of
         * allocating.
         */
        @JvmField val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)
        @JvmField val FIRST_INSTANCE: AppUtils = AppUtils()
        @JvmField val SECOND_INSTANCE: AppUtils = AppUtils()
        @JvmField val RESUME_TOKEN: s_2 = s_2("RESUME_TOKEN")
        @JvmField val THIRD_INSTANCE: AppUtils = AppUtils()
        @JvmField val DEFAULT_AD_STATE: tg0 = tg0(0)
        @JvmField val DEFAULT_AD_OPTION: ek0 = ek0(0)
        @JvmField val FOURTH_INSTANCE: AppUtils = AppUtils()
        /**
         * The rate tables below hold 14 entries each and are indexed by the header's 4-bit bitrate
         * index minus one, so only indexes 1 to 14 are valid.
         */
        @JvmField val MPEG_AUDIO_MIME_TYPES: Array<String> = arrayOf("audio/mpeg-L1", "audio/mpeg-L2", "audio/mpeg")
        /**
         * Indexed by the 2-bit sample-rate field (0 to 2); getFrameSize halves these for version
         * index 2 and quarters them for version index 0.
         */
        @JvmField val MPEG_SAMPLE_RATES: IntArray = intArrayOf(44100, 48000, 32000)
        @JvmField val MPEG1_LAYER1_BITRATES: IntArray = intArrayOf(32000, 64000, 96000, 128000, 160000, 192000, 224000,
            256000, 288000, 320000, 352000, 384000, 416000, 448000)
        @JvmField val MPEG2_LAYER1_BITRATES: IntArray = intArrayOf(32000, 48000, 56000, 64000, 80000, 96000, 112000,
            128000, 144000, 160000, 176000, 192000, 224000, 256000)
        @JvmField val MPEG1_LAYER2_BITRATES: IntArray = intArrayOf(32000, 48000, 56000, 64000, 80000, 96000, 112000,
            128000, 160000, 192000, 224000, 256000, 320000, 384000)
        @JvmField val MPEG1_LAYER3_BITRATES: IntArray = intArrayOf(32000, 40000, 48000, 56000, 64000, 80000, 96000,
            112000, 128000, 160000, 192000, 224000, 256000, 320000)
        @JvmField val MPEG2_LAYER2_BITRATES: IntArray = intArrayOf(8000, 16000, 24000, 32000, 40000, 48000, 56000,
            64000, 80000, 96000, 112000, 128000, 144000, 160000)

        @JvmStatic
        fun requireNotEmpty(x: String?): String? {
            // TextUtils.isEmpty is true for both null and "", so either input throws; otherwise
            // the same string is returned.
            if (TextUtils.isEmpty(x)) {
                throw IllegalArgumentException()
            }
            return x
        }

        @JvmStatic
        fun createClient(context: android.content.Context): g_2 {
            val builder = g_2.a_2(context)
            // Three of the components are passed through lazy rather than created directly.
            return i_2(builder.a, builder.b, lazy(q2.d_2(builder)), lazy(q2.e_2(builder)), lazy(f_2.s), q2.a_2(), builder.c)
        }

        @JvmStatic
        @OptIn(InternalCoroutinesApi::class)
        fun ensureJobActive(context: CoroutineContext) {
            // No Job in the context means nothing is checked and the call returns normally.
            val job = context[Job]
            // isActive is also false for completed jobs, not only cancelled ones, so finishing a
            // job makes this throw too.
            if (job != null && !job.isActive) {
                throw job.getCancellationException()
            }
        }

        @JvmStatic
        fun isSensitiveInput(view: android.view.View): Boolean {
            // Every check below follows one pattern: it is skipped with false when h5.a_2.b
            // returns true for this class, and any Throwable is passed to h5.a_2.a and turned into
            // false, so this method never throws.
            if (h5.a_2.b(AppUtils::class.java)) return false
            try {
                if (!(view is android.widget.TextView)) {
                    return false
                }

                // Check 1: Password inputType or TransformationMethod
                val isPassword = if (h5.a_2.b(AppUtils::class.java)) false else try {
                    // The whole inputType is compared for equality with the variation constant, so
                    // a password variation combined with other class bits does not match here; the
                    // transformation check covers those fields instead.
                    view.inputType == android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                        view.transformationMethod is android.text.method.PasswordTransformationMethod
                } catch (e: Throwable) {
                    h5.a_2.a(e, AppUtils::class.java)
                    false
                }
                if (isPassword) return true

                // Check 2: Credit Card Luhn algorithm
                val isCreditCard = if (h5.a_2.b(AppUtils::class.java)) false else try {
                    // Whitespace is removed first so grouped entry such as "4111 1111 1111 1111"
                    // is tested as 16 digits.
                    val compactInput = e_2.i(view).replace("\\s".toRegex(), "")
                    if (compactInput.length !in 12..19) {
                        false
                    } else {
                        var sum = 0
                        var alternate = false
                        var allDigits = true
                        // Luhn check from the rightmost digit, doubling every second one; for
                        // 4111111111111111 the undoubled digits add to 8, the doubled ones to 7
                        // times 2 plus 8 for the leading 4, giving 30, which is divisible by 10.
                        for (i in compactInput.length - 1 downTo 0) {
                            var n = compactInput[i] - '0'
                            if (n < 0 || n > 9) {
                                // Contains non-digit characters, not a valid CC number for this check
                                allDigits = false
                                break
                            }
                            if (alternate) {
                                n *= 2
                                if (n > 9) {
                                    // For a doubled digit of 5 to 9 this equals subtracting 9,
                                    // e.g. 7 doubled is 14, giving 4 + 1 = 5.
                                    n = (n % 10) + 1
                                }
                            }
                            sum += n
                            alternate = !alternate
                        }
                        allDigits && sum % 10 == 0
                    }
                } catch (e: Throwable) {
                    h5.a_2.a(e, AppUtils::class.java)
                    false
                }
                if (isCreditCard) return true

                // Check 3: Person name, postal address and phone input types
                val isPersonName = if (h5.a_2.b(AppUtils::class.java)) false else try {
                    view.inputType == android.text.InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                } catch (e: Throwable) {
                    h5.a_2.a(e, AppUtils::class.java)
                    false
                }
                if (isPersonName) return true

                val isPostalAddress = if (h5.a_2.b(AppUtils::class.java)) false else try {
                    view.inputType == android.text.InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                } catch (e: Throwable) {
                    h5.a_2.a(e, AppUtils::class.java)
                    false
                }
                if (isPostalAddress) return true

                val isPhone = if (h5.a_2.b(AppUtils::class.java)) false else try {
                    view.inputType == android.text.InputType.TYPE_CLASS_PHONE
                } catch (e: Throwable) {
                    h5.a_2.a(e, AppUtils::class.java)
                    false
                }
                if (isPhone) return true

                // Check 4: Email address pattern
                val isEmail = if (h5.a_2.b(AppUtils::class.java)) false else try {
                    if (view.inputType == android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                        true
                    } else {
                        // When the input type is not the email variation, the current text itself
                        // is matched against the platform email pattern; empty text never counts.
                        val text = e_2.i(view)
                        !text.isNullOrEmpty() && android.util.Patterns.EMAIL_ADDRESS.matcher(text).matches()
                    }
                } catch (e: Throwable) {
                    h5.a_2.a(e, AppUtils::class.java)
                    false
                }
                if (isEmail) return true

                return false
            } catch (e: Throwable) {
                h5.a_2.a(e, AppUtils::class.java)
                return false
            }
        }

        @JvmStatic
        fun logVerbose(message: String) {
            // Output depends on the log level set for this fixed tag, so messages are dropped
            // unless that tag is enabled at the given level.
            if (android.util.Log.isLoggable("InstallReferrerClient", android.util.Log.VERBOSE)) {
                android.util.Log.v("InstallReferrerClient", message)
            }
        }

        @JvmStatic
        fun logWarning(message: String) {
            if (android.util.Log.isLoggable("InstallReferrerClient", android.util.Log.WARN)) {
                android.util.Log.w("InstallReferrerClient", message)
            }
        }

        @JvmStatic
        fun simplifyList(listBuilder: List<*>): List<*> {
            val size = listBuilder.size
            return when (size) {
                0 -> emptyList<Any?>()
                // Returns an immutable single-element list; for two or more elements the argument
                // list itself is returned, not a copy.
                1 -> singletonListOf(listBuilder[0])
                else -> listBuilder
            }
        }

        @JvmStatic
        fun toObjectArray(collection: Collection<*>): Array<Any?> {
            // size is only the first estimate; the loop below grows or trims the array to the
            // number of elements the iterator actually yields.
            val size = collection.size
            if (size == 0) {
                return EMPTY_ARRAY
            }
            val iterator = collection.iterator()
            if (!iterator.hasNext()) {
                return EMPTY_ARRAY
            }
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    // Grow the array since more items remain
                    if (!iterator.hasNext()) return result

                    // Grows by about half: with i = 10 the new size is (31) shifted right by one,
                    // which is 15.
                    var newSize = ((i * 3) + 1).ushr(1)

                    // If growth cannot exceed i, the size is capped at Int.MAX_VALUE - 2, and once
                    // i is already at that cap an OutOfMemoryError is thrown.
                    if (newSize <= i) {
                        if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = result.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // Too many array slots, compress array
                    return result.copyOf(i)
                }
            }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun toTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
            // Follows the Collection.toArray(array) contract: the caller's array is reused when it
            // is large enough, and a null is written after the last element when room remains.
            val size = collection.size
            if (size == 0) {
                if (array.size > 0) {
                    array[0] = null
                }
                return array
            }

            val iterator = collection.iterator()
            if (iterator.hasNext()) {
                // If actual size is less than or equal to suggested we store
                // the elements in the suggested array and null-terminate it.
                var result: Array<Any?> = if (size <= array.size) {
                    array
                } else {
                    // A larger array of the same component type as the caller's array is created
                    // by reflection, so the result keeps the caller's element type.
                    java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                }
                var i = 0
                while (true) {
                    result[i++] = iterator.next()
                    // When the reused array is filled exactly and the iterator is empty, the array
                    // is returned with no null marker because no slot is left.
                    if (i >= result.size) {
                        // Grow the array since more items remain
                        if (!iterator.hasNext()) return result

                        var newSize = ((i * 3) + 1).ushr(1)

                        if (newSize <= i) {
                            if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                            newSize = Int.MAX_VALUE - 2
                        }
                        result = result.copyOf(newSize)
                    } else if (!iterator.hasNext()) {
                        // Null-terminate the suggested array when it was filled in place
                        if (result === array) {
                            array[i] = null
                            return array
                        }
                        // Too many array slots, compress array
                        return result.copyOf(i)
                    }
                }
            } else {
                if (array.size > 0) {
                    array[0] = null
                }
                return array
            }
        }

        @JvmStatic
        @Throws(ExecutionException::class)
        fun getUninterruptibly(future: Future<*>): Any? {
            // Interrupts during get are swallowed and the wait restarts, but the flag is
            // remembered so the thread's interrupt status is set again before returning or
            // rethrowing.
            var interrupted = false
            while (true) {
                val result = try {
                    future.get()
                } catch (e: InterruptedException) {
                    interrupted = true
                    continue
                } catch (e: Throwable) {
                    if (interrupted) {
                        Thread.currentThread().interrupt()
                    }
                    // ExecutionException and any other failure from get, such as cancellation,
                    // reach the caller unchanged.
                    throw e
                }
                if (interrupted) {
                    Thread.currentThread().interrupt()
                }
                return result
            }
        }

        @JvmStatic
        fun resolveConsentState(): ay1 {
            // The eq.c4 lookup is tested first, so it wins when both flags are true; each result
            // is cast to Boolean, which throws if the lookup gives anything else.
            return if (u6.p_2.d.c.a(eq.c4) as Boolean) {
                x80.c
            } else if (u6.p_2.d.c.a(eq.b4) as Boolean) {
                x80.a
            } else {
                x80.e
            }
        }

        @JvmStatic
        fun getFrameSize(frameHeader: Int): Int {
            if (!isValidFrameHeader(frameHeader)) {
                return -1
            }
            // Bits 19-20 hold the version index; index 1 is rejected, 3 selects the MPEG-1 tables
            // and 2 or 0 the MPEG-2 tables.
            val versionIndex = frameHeader ushr 19 and 3
            if (versionIndex == 1) return -1
            val layerIndex = frameHeader ushr 17 and 3
            if (layerIndex == 0) return -1
            val bitRateIndex = frameHeader ushr 12 and 15
            // Bitrate indexes 0 and 15 have no table entry, so they are rejected before the
            // minus-one lookup.
            if (bitRateIndex == 0 || bitRateIndex == 0xf) return -1
            val samplingRateIndex = frameHeader ushr 10 and 3
            if (samplingRateIndex == 3) return -1
            var sampleRate = MPEG_SAMPLE_RATES[samplingRateIndex]
            if (versionIndex == 2) {
                sampleRate /= 2
            } else if (versionIndex == 0) {
                sampleRate /= 4
            }
            val padding = frameHeader ushr 9 and 1
            if (layerIndex == 3) {
                val bitrate = if (versionIndex == 3) MPEG1_LAYER1_BITRATES[bitRateIndex - 1] else MPEG2_LAYER1_BITRATES[bitRateIndex - 1]
                return (bitrate * 12 / sampleRate + padding) * 4
            } else {
                val bitrate: Int
                if (versionIndex == 3) {
                    bitrate = if (layerIndex == 2) {
                        MPEG1_LAYER2_BITRATES[bitRateIndex - 1]
                    } else {
                        MPEG1_LAYER3_BITRATES[bitRateIndex - 1]
                    }
                } else {
                    // Version is 2 or 0.
                    bitrate = MPEG2_LAYER2_BITRATES[bitRateIndex - 1]
                }
                if (versionIndex == 3) {
                    return com.anythink.expressad.video.signal.communication.a_2.a(bitrate, 144, sampleRate, padding)
                }
                // Outside version index 3, the first argument is 72 for layer index 1 and 144 for
                // layer index 2.
                val samplesPerFrame = if (layerIndex == 1) 72 else 144
                return com.anythink.expressad.video.signal.communication.a_2.a(samplesPerFrame, bitrate, sampleRate, padding)
            }
        }

        @JvmStatic
        fun getSamplesPerFrame(frameHeader: Int): Int {
            if (!isValidFrameHeader(frameHeader)) {
                return -1
            }
            val versionIndex = (frameHeader ushr 19) and 3
            if (versionIndex == 1) {
                return -1
            }
            val layerIndex = (frameHeader ushr 17) and 3
            if (layerIndex == 0) {
                return -1
            }
            val bitrateIndex = (frameHeader ushr 12) and 15
            if (bitrateIndex == 0 || bitrateIndex == 15) {
                return -1
            }
            val samplingRateIndex = (frameHeader ushr 10) and 3
            if (samplingRateIndex == 3) {
                return -1
            }

            // The same field checks as getFrameSize run first so both methods reject exactly the
            // same headers with -1.
            return when (layerIndex) {
                // Layer index 1 gives 576 samples for version indexes 2 and 0 and 1152 for version
                // index 3.
                1 -> if (versionIndex != 3) 576 else 1152
                2 -> 1152
                else -> 384
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessage: Any?) {
            if (!expression) {
                throw IllegalArgumentException(errorMessage?.toString())
            }
        }

        @JvmStatic
        fun checkState(expression: Boolean) {
            if (!expression) {
                throw IllegalStateException()
            }
        }

        @JvmStatic
        fun checkState(expression: Boolean, errorMessage: Any?) {
            if (!expression) {
                throw IllegalStateException(errorMessage?.toString())
            }
        }

        @JvmStatic
        fun isValidFrameHeader(h: Int): Boolean {
            // True only when the 11 highest bits of the header are all set.
            return (h and -0x200000) == -0x200000
        }

        @JvmStatic
        fun getLastIndex(list: List<*>): Int {
            // Gives -1 for an empty list.
            return list.size - 1
        }

        @JvmStatic
        fun singletonListOf(element: Any?): List<Any?> {
            return java.util.Collections.singletonList(element)
        }

        @JvmStatic
        fun listOf(vararg elements: Any?): List<Any?> {
            // asList wraps the vararg array without copying, so the result is fixed-size.
            return if (elements.size > 0) elements.asList() else emptyList()
        }

        @JvmStatic
        fun mutableListOf(vararg elements: Any?): MutableList<Any?> {
            // The elements are copied into a new ArrayList, so the result can be resized
            // independently of the arguments.
            return if (elements.size == 0) ArrayList() else ArrayList(elements.asList())
        }

        @JvmStatic
        fun throwIndexOverflow(): Unit {
            // Always throws; the Unit return type is never reached.
            throw ArithmeticException("Index overflow has happened.")
        }

        @JvmStatic
        fun checkIndex(index: Int, size: Int) {
            // Accepts only 0 to size - 1, so a size of 0 rejects every index.
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException()
            }
        }

        @JvmStatic
        fun checkNotNullKey(key: Any?, value: Any?) {
            if (key == null) {
                throw NullPointerException("null key in entry: null=$value")
            }
        }

        @JvmStatic
        fun isMainThread(): Boolean {
            // myLooper is null on threads without a looper, which then count as not the main
            // thread.
            return android.os.Looper.myLooper() == android.os.Looper.getMainLooper()
        }

        @JvmStatic
        fun getJob(context: CoroutineContext): Job {
            // error throws IllegalStateException with the context in the message when no Job is
            // present.
            return context[Job] ?: error("Current context doesn't contain Job in it: $context")
        }

        @JvmStatic
        fun cancelJobIfPresent(context: CoroutineContext) {
            val job = context[Job]
            // A context without a Job is left alone; the cancel call passes no cause.
            job?.cancel(null)
        }
    }

}
