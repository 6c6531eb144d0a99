/*
 * Attaches a new EmbeddedDirectoryAppender to a non-additive logger at TRACE and redirects
 * System.out, where the stub ErrorLogger and DebugTracer print, so each test compares the printed
 * lines. Before each test, stdout is swapped and the appender is attached. Afterwards, stdout is
 * restored, the appender is stopped, and the two system properties the stubs read are cleared.
 */
package org.braledex.openam.logback;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.braledex.i18n.LocalizableMessage;
import org.braledex.i18n.slf4j.LocalizedMarker;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class EmbeddedDirectoryAppenderTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * This is kept so detach can restore it; JUnit makes a new instance for each test, so each
     * test also gets an empty buffer.
     */
    private final PrintStream systemOut = System.out;
    /**
     * The logger context returns the same "appender.test" logger to every instance, which is why
     * detach must remove the appender.
     */
    private final Logger logger = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("appender.test");

    @BeforeEach
    void attach() {
        // Autoflush is on, and the swap happens before any logging because the stubs look up
        // System.out only when they write.
        System.setOut(new PrintStream(out, true));
        EmbeddedDirectoryAppender appender = new EmbeddedDirectoryAppender();
        appender.setContext(logger.getLoggerContext());
        appender.start();
        // TRACE lets every level reach the appender, and non-additivity keeps the root's appenders
        // out of the captured output.
        logger.setLevel(Level.TRACE);
        logger.setAdditive(false);
        logger.addAppender(appender);
    }

    @AfterEach
    void detach() {
        System.setOut(systemOut);
        logger.detachAndStopAllAppenders();
        // The third test sets these properties, so they would otherwise filter the events of later
        // tests.
        System.clearProperty("errorlog.severities");
        System.clearProperty("debuglog.enabled");
    }

    private String[] lines() {
        // The stubs use println, so lines end with the line separator; stack-trace lines become
        // entries too.
        return out.toString().split(System.lineSeparator());
    }

    @Test
    void infoGoesToTheErrorLogAsNotice() {
        logger.info("hello {}", "world");
        // INFO becomes NOTICE on the error log, with the arguments already filled into the
        // message.
        assertArrayEquals(new String[] {"[error log] NOTICE appender.test: hello world"}, lines());
    }

    @Test
    void levelPicksTheLogAndTheSeverity() {
        logger.trace("trace");
        logger.debug("debug");
        logger.debug(new LocalizedMarker(LocalizableMessage.raw("localized")), "replaced");
        logger.warn("warn");
        logger.error("error", new IllegalStateException("boom"));
        // Trace and debug go to the debug log, while the marked event goes to the error log at
        // INFORMATION with the marker's text. subList(0, 6) drops the stack trace after its first
        // line.
        assertEquals(Arrays.asList(
                "[debug log] appender.test: trace",
                "[debug log] appender.test: debug",
                "[error log] INFORMATION appender.test: localized",
                "[error log] WARNING appender.test: warn",
                "[error log] ERROR appender.test: error",
                "java.lang.IllegalStateException: boom"), Arrays.asList(lines()).subList(0, 6));
    }

    @Test
    void eventsTheLogDoesNotTakeAreDropped() {
        // The error log takes only INFORMATION and ERROR, and debug logging is off, so trace,
        // debug and warn (WARNING) are all dropped.
        System.setProperty("errorlog.severities", "INFORMATION,ERROR");
        System.setProperty("debuglog.enabled", "false");
        logger.trace("trace");
        logger.debug("debug");
        logger.warn("warn");
        logger.error("error");
        assertArrayEquals(new String[] {"[error log] ERROR appender.test: error"}, lines());
    }
}
