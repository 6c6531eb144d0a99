/*
 * Stand-in for the embedded directory server's debug tracer, which cannot be had here. It writes
 * one line a record to standard output, then the exception's stack trace.
 */
package org.opends.server.loggers;

public class DebugTracer {
    private final String name;

    DebugTracer(String name) {
        this.name = name;
    }

    public boolean enabled() {
        return DebugLogger.debugEnabled();
    }

    public void trace(String msg) {
        traceException(msg, null);
    }

    public void traceException(String msg, Throwable exception) {
        ErrorLogger.write("[debug log] " + name + ": " + msg, exception);
    }
}
