/*
 * A static wrapper over Timber: log writes at debug, logMessage at info, and logException at error
 * with the throwable attached. What reaches output depends on the Timber trees that are planted.
 */
package logging.core;

import timber.log.Timber;

/**
 * The app's debug log.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void logMessage(String message) {
        Timber.i(message);
    }

    public static void logException(String message, Throwable throwable) {
        Timber.e(throwable, message);
    }
}
