// Stands in for the crash reporting service: writes each report to the log.
package crashes

import android.util.Log

object CrashReporter {
    fun report(e: Throwable) {
        Log.e("CrashReporter", "reported", e)
    }
}
