/*
 * Stand-in for the embedded directory server's debug log, which cannot be had here. Debug logging
 * is on unless the system property {@code debuglog.enabled} is {@code false}.
 */
package org.opends.server.loggers;

public final class DebugLogger {
    private DebugLogger() {
    }

    public static boolean debugEnabled() {
        return !"false".equals(System.getProperty("debuglog.enabled"));
    }

    public static DebugTracer getTracer(String name) {
        return new DebugTracer(name);
    }
}
