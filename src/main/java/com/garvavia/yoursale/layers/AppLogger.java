package com.garvavia.yoursale.layers;

/**
 * AppLogger manages in-app logging.
 */
public class AppLogger {

    /**
     * Logging is disabled; calls are ignored.
     *
     * @param tag     The log tag
     * @param message The log message
     */
    public static void log(String tag, String message) {
    }
}
