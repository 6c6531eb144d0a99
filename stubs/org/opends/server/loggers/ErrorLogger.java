/*
 * Stand-in for the embedded directory server's error log, which cannot be had here. It writes one
 * line a record to standard output, then the exception's stack trace. The system property
 * {@code errorlog.severities} (a comma-separated list, all severities by default) names the
 * severities that it takes.
 */
package org.opends.server.loggers;

import java.util.Arrays;

import org.braledex.i18n.LocalizableMessage;
import org.opends.messages.Severity;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static boolean isEnabledFor(String category, Severity severity) {
        String taken = System.getProperty("errorlog.severities");
        return taken == null || Arrays.asList(taken.split(",")).contains(severity.name());
    }

    public static void log(String category, Severity severity, LocalizableMessage message, Throwable exception) {
        write("[error log] " + severity + " " + category + ": " + message, exception);
    }

    static synchronized void write(String line, Throwable exception) {
        System.out.println(line);
        if (exception != null) {
            exception.printStackTrace(System.out);
        }
    }
}
