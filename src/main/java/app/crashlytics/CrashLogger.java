/*
 * One shared logger that writes debug and info messages to the Android log under a fixed tag.
 */
package app.crashlytics;

import android.util.Log;

final class CrashLogger {
    private static final CrashLogger LOGGER = new CrashLogger("NativeCrashComponent");

    private final String tag;

    private CrashLogger(String tag) {
        this.tag = tag;
    }

    static CrashLogger getLogger() {
        return LOGGER;
    }

    void debug(String text) {
        Log.d(tag, text);
    }

    void info(String text) {
        Log.i(tag, text);
    }
}
