/*
 * Api.request builds a GET, or a JSON POST when a body is given, runs it synchronously with a
 * 10-second call timeout and parses the reply with Gson into the given type; call supplies that
 * type for ApiResponse<T>. launchAndCollect moves such a request onto the IO dispatcher inside the
 * owner's lifecycle scope and hands any failure text to the ResultBuilder's onFailed.
 */
package com.first.net_library.net

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.StringUtils
import com.first.net_library.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/** The backend's answer: code 0 is success, anything else carries a message. */
class ApiResponse<T>(val code: Int = -1, val msg: String = "", val data: T? = null) {
    val isSuccess get() = code == 0
}

object Api {
    private val gson = Gson()
    private val client = OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build()
    private val json = MediaType.get("application/json")

    /** The base URL is a setting (res/values `base_url`). */
    val baseUrl: String get() = StringUtils.getString(R.string.base_url)

    /**
     * Blocks the calling thread, so it must run off the main thread. A non-2xx reply is not
     * parsed: a 404 gives code 404 with msg HTTP 404, which isSuccess treats as a failure.
     */
    fun <T> request(path: String, type: Type, body: Any? = null): ApiResponse<T> {
        val builder = Request.Builder().url(baseUrl + path)
        body?.let { builder.post(RequestBody.create(json, gson.toJson(it))) }
        client.newCall(builder.build()).execute().use { response ->
            if (!response.isSuccessful) return ApiResponse(response.code(), "HTTP ${response.code()}")
            return gson.fromJson(response.body()!!.charStream(), type)
        }
    }

    /**
     * Reified T lets the anonymous TypeToken capture the full ApiResponse<T> type, so Gson builds
     * T rather than generic maps.
     */
    inline fun <reified T> call(path: String, body: Any? = null): ApiResponse<T> =
        request(path, object : TypeToken<ApiResponse<T>>() {}.type, body)
}

class ResultBuilder {
    /** Called with the reason on a failed call or a non-success answer. */
    var onFailed: (String) -> Unit = {}
}

fun <T> launchAndCollect(
    owner: LifecycleOwner,
    request: suspend () -> ApiResponse<T>,
    builder: ResultBuilder.() -> Unit
) {
    val result = ResultBuilder().apply(builder)
    owner.lifecycleScope.launch {
        val error = try {
            withContext(Dispatchers.IO) { request() }.let { if (it.isSuccess) null else it.msg }
        } catch (e: Exception) {
            // An exception without a message is reported by its class name, so onFailed always
            // gets a non-null text.
            e.message ?: e.javaClass.simpleName
        }
        error?.let(result.onFailed)
    }
}

fun launchWithNoData(owner: LifecycleOwner, block: suspend () -> Unit) {
    // Any failure of block is caught and dropped; nothing is reported.
    owner.lifecycleScope.launch(Dispatchers.IO) { runCatching { block() } }
}
