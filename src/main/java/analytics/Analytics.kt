package analytics

import android.util.Log

/** The analytics service is not part of this app: events are written to the log. */
fun logEvent(name: String, value: String? = null) {
    // With no value only the name is logged, e.g. "connect". With one it reads "connect: ok".
    Log.i("analytics", if (value == null) name else "$name: $value")
}
