// Stand-in for Anko's logging helpers (org.jetbrains.anko:anko-commons), which no registry here serves;
// only the members this app calls.
package org.jetbrains.anko

import android.util.Log
import org.seltetec.tagFor

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.tagFor()
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.ERROR)) {
        if (thr == null) {
            Log.e(tag, message?.toString() ?: "null")
        } else {
            Log.e(tag, message?.toString() ?: "null", thr)
        }
    }
}

inline fun AnkoLogger.error(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.ERROR)) {
        Log.e(tag, message()?.toString() ?: "null")
    }
}
