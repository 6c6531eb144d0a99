/*
 * Routes Logback events into the embedded directory server's loggers. Each event's level is mapped
 * to a Severity, and the event is checked against the log that would take it. It then goes either
 * to a per-logger debug tracer or to the error logger. DEBUG severity and unmarked INFORMATION go
 * to the tracer. Events with a localized marker, and higher severities, go to the error logger.
 * Tracers are created lazily through a static cache that all appender instances share.
 */
package org.braledex.openam.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.classic.spi.ThrowableProxy;
import ch.qos.logback.core.AppenderBase;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import org.braledex.i18n.LocalizableMessage;
import org.braledex.i18n.slf4j.LocalizedMarker;
import org.opends.messages.ExternalMessages;
import org.opends.messages.Severity;
import org.opends.server.loggers.DebugLogger;
import org.opends.server.loggers.DebugTracer;
import org.opends.server.loggers.ErrorLogger;
import org.slf4j.Marker;

/**
 * Logback appender that writes to the embedded OpenDJ error and debug logger.
 */
public class EmbeddedDirectoryAppender extends AppenderBase<ILoggingEvent> {
    /**
     * Holds one tracer per logger name, so repeated events skip tracer lookup; no size limit or
     * expiry is configured.
     */
    private static final LoadingCache<String, DebugTracer> debugTracerCache = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, DebugTracer>() {
                @Override
                public DebugTracer load(String loggerName) {
                    return DebugLogger.getTracer(loggerName);
                }
            });



    @Override
    protected void append(final ILoggingEvent event) {
        final String loggerName = event.getLoggerName();
        final Severity severity = toSeverity(event.getLevel());

        // Checked against the log that takes the event (unmarked INFORMATION goes to the debug
        // tracer) before the throwable is unwrapped or the message formatted, so disabled events
        // cost only this lookup.
        if (!isEnabled(severity == Severity.INFORMATION && !(event.getMarker() instanceof LocalizedMarker)
                ? Severity.DEBUG : severity, loggerName)) {
            return;
        }

        final Throwable throwable = getThrowable(event);

        // DEBUG severity goes to the tracer before the marker is inspected, so even a
        // LocalizedMarker event at TRACE level ends up as formatted debug text.
        if (severity == Severity.DEBUG) {
            publishInDebugLogger(loggerName, event.getFormattedMessage(), throwable);
            return;
        }

        final Marker marker = event.getMarker();
        // A localized marker's own message is published in place of the formatted text, keeping
        // its message identity in the error log.
        if (marker instanceof LocalizedMarker) {
            publishInErrorLogger(loggerName, ((LocalizedMarker) marker).getMessage(), severity, throwable);
        } else if (severity == Severity.INFORMATION) {
            publishInDebugLogger(loggerName, event.getFormattedMessage(), throwable);
        } else {
            publishInErrorLogger(loggerName, event.getFormattedMessage(), severity, throwable);
        }
    }

    private void publishInDebugLogger(String loggerName, String msg, Throwable throwable) {
        DebugTracer debugTracer = debugTracerCache.getUnchecked(loggerName);

        if (throwable == null) {
            debugTracer.trace(msg);
        } else {
            debugTracer.traceException(msg, throwable);
        }
    }

    private void publishInErrorLogger(String loggerName, String msg, Severity severity, Throwable throwable) {
        // Wraps plain text in the external-library message so the error logger receives a
        // LocalizableMessage, while the severity still comes from the event.
        publishInErrorLogger(loggerName, ExternalMessages.INFO_EXTERNAL_LIB_MESSAGE.get(msg), severity, throwable);
    }

    private void publishInErrorLogger(String loggerName, LocalizableMessage message, Severity severity,
            Throwable throwable) {
        ErrorLogger.log(loggerName, severity, message, throwable);
    }

    private Severity toSeverity(Level logbackLevel) {
        final Severity severity;

        // Checks run from lowest level upward, so the first level that is at least the event's
        // level wins. For example, WARN fails the TRACE, DEBUG and INFO tests and becomes WARNING,
        // and ERROR falls through to ERROR.
        if (Level.TRACE.isGreaterOrEqual(logbackLevel)) {
            severity = Severity.DEBUG;
        } else if (Level.DEBUG.isGreaterOrEqual(logbackLevel)) {
            severity = Severity.INFORMATION;
        } else if (Level.INFO.isGreaterOrEqual(logbackLevel)) {
            severity = Severity.NOTICE;
        } else if (Level.WARN.isGreaterOrEqual(logbackLevel)) {
            severity = Severity.WARNING;
        } else {
            severity = Severity.ERROR;
        }
        return severity;
    }

    private boolean isEnabled(Severity severity, String loggerName) {
        if (severity == Severity.DEBUG) {
            // Requires both the global debug switch and the per-logger tracer; the cache lookup
            // creates the tracer if it is absent.
            return DebugLogger.debugEnabled() && debugTracerCache.getUnchecked(loggerName).enabled();
        } else {
            return ErrorLogger.isEnabledFor(loggerName, severity);
        }
    }

    private Throwable getThrowable(ILoggingEvent event) {
        final IThrowableProxy throwableProxy = event.getThrowableProxy();
        Throwable throwable = null;
        // Only ThrowableProxy exposes the live Throwable; any other proxy yields null, so the
        // message is published without an exception.
        if (throwableProxy instanceof ThrowableProxy) {
            throwable = ((ThrowableProxy) throwableProxy).getThrowable();
        }
        return throwable;
    }
}
