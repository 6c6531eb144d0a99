/*
 * Checks the LogbackUtilities jobs against the one logback context that every test in the JVM
 * shares. Because of that, each test uses logger names of its own and checks with containsAll
 * where other loggers may also be present. Each test instance has fresh original and appenders
 * maps, which play the roles the utilities fill: appenders set aside, keyed by logger name, and
 * recording appenders, keyed by file name.
 */
package org.braledex.openam.logback;

import static org.braledex.openam.logback.LogbackUtilities.getAppenders;
import static org.braledex.openam.logback.LogbackUtilities.getLevel;
import static org.braledex.openam.logback.LogbackUtilities.transferAppenders;
import static org.braledex.openam.logback.LogbackUtilities.updateLogLevel;
import static org.braledex.openam.logback.LogbackUtilities.updateLoggersUsingAppender;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.FileAppender;

import com.google.common.collect.Lists;
import com.sun.identity.shared.debug.DebugLevel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class LogbackUtilitiesTest {
    private final LoggerContext ctx = (LoggerContext) LoggerFactory.getILoggerFactory();
    private final HashMap<String, List<Appender<ILoggingEvent>>> original = new HashMap<>();
    private final Map<String, Appender<ILoggingEvent>> appenders = new HashMap<>();

    /**
     * Builds a FileAppender that is never started and has no context; the tests only need its file
     * name and its encoder's %msg%n pattern.
     */
    private static FileAppender<ILoggingEvent> fileAppender(String file) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setPattern("%msg%n");
        FileAppender<ILoggingEvent> appender = new FileAppender<>();
        appender.setFile(file);
        appender.setEncoder(encoder);
        return appender;
    }

    private static String pattern(Appender<ILoggingEvent> appender) {
        // This only works on a FileAppender with a PatternLayoutEncoder; any other appender throws
        // ClassCastException.
        return ((PatternLayoutEncoder) ((FileAppender<ILoggingEvent>) appender).getEncoder()).getPattern();
    }

    @Test
    void getLevelMapsOldDebugLevels() {
        assertEquals(Level.ERROR, getLevel(DebugLevel.ERROR));
        assertEquals(Level.WARN, getLevel(DebugLevel.WARNING));
        assertEquals(Level.OFF, getLevel(DebugLevel.OFF));
        // A null level maps to TRACE.
        assertEquals(Level.TRACE, getLevel(null));
    }

    @Test
    void transferAppendersRecordsALoggerToItsFileNameInTheFolder(@TempDir Path folder) throws IOException {
        Logger logger = ctx.getLogger("transfer.file");
        // Only the file name own.log is kept, so the "elsewhere" directory does not matter; the
        // recording is written into the folder.
        FileAppender<ILoggingEvent> own = fileAppender("elsewhere/own.log");
        logger.addAppender(own);

        transferAppenders(logger, folder, original, appenders);
        logger.info("recorded");

        Appender<ILoggingEvent> recording = appenders.get("own.log");
        // The logger's own appender is set aside and replaced by the recording alone. That
        // recording copies the "%msg%n" pattern, and the event reaches folder/own.log.
        assertEquals(Collections.singletonList(own), original.get("transfer.file"));
        assertEquals(Collections.singletonList(recording), Lists.newArrayList(logger.iteratorForAppenders()));
        assertEquals("%msg%n", pattern(recording));
        assertEquals("recorded\n", new String(Files.readAllBytes(folder.resolve("own.log"))));
    }

    @Test
    void otherAppendersShareADebugOutWithTheDefaultPattern(@TempDir Path folder) {
        // Three cases: no appender, a non-file appender, and two file appenders. All three are
        // expected to end up on the one debug.out appender.
        Logger none = ctx.getLogger("transfer.none");
        Logger console = ctx.getLogger("transfer.console");
        console.addAppender(new ConsoleAppender<>());
        Logger several = ctx.getLogger("transfer.several");
        several.addAppender(fileAppender("a.log"));
        several.addAppender(fileAppender("b.log"));

        // The same maps are passed to every call, so the later calls reuse the first call's
        // debug.out appender; the keySet check shows only one was made.
        for (Logger logger : Arrays.asList(none, console, several)) {
            transferAppenders(logger, folder, original, appenders);
        }

        Appender<ILoggingEvent> shared = appenders.get("debug.out");
        assertEquals(Collections.singleton("debug.out"), appenders.keySet());
        assertEquals(folder.resolve("debug.out").toString(), ((FileAppender<ILoggingEvent>) shared).getFile());
        assertEquals("%logger: %date{MM/dd/yyyy hh:mm:ss:SSS a zzz}: Thread[%thread]: TransactionId[%X{auditTransactionId}]%n%level: %msg%n%ex",
                pattern(shared));
        for (Logger logger : Arrays.asList(none, console, several)) {
            assertEquals(Collections.singletonList(shared), Lists.newArrayList(logger.iteratorForAppenders()));
        }
        // Both of several's file appenders are kept in original, even though neither gets a
        // recording of its own.
        assertEquals(2, original.get("transfer.several").size());
    }

    @Test
    void getAppendersListsTheLoggersOfARecordingAppender(@TempDir Path folder) {
        transferAppenders(ctx.getLogger("names.first"), folder, original, appenders);
        transferAppenders(ctx.getLogger("names.second"), folder, original, appenders);

        // containsAll is used because debug.out in the shared context may also list loggers from
        // other tests.
        assertTrue(getAppenders().get("debug.out").containsAll(Arrays.asList("names.first", "names.second")));
    }

    @Test
    void updateLoggersUsingAppenderSetsOnlyLoggersWithItAttached() {
        Logger parent = ctx.getLogger("using");
        Logger child = ctx.getLogger("using.child");
        ConsoleAppender<ILoggingEvent> appender = new ConsoleAppender<>();
        appender.setName("using-appender");
        parent.addAppender(appender);

        // The appender is found by its name, not by a file.
        updateLoggersUsingAppender("using-appender", "WARN");

        assertEquals(Level.WARN, parent.getLevel());
        // The child gets parent output through additivity but has nothing attached, so its own
        // level stays unset.
        assertNull(child.getLevel());
    }

    @Test
    void updateLogLevelCreatesAnUnknownLoggerAndFallsBackToError() {
        // ctx.exists returns null for a logger that was never made, so this also shows that
        // updateLogLevel created it.
        updateLogLevel("level.new", "DEBUG");
        assertEquals(Level.DEBUG, ctx.exists("level.new").getLevel());

        // A level that does not parse falls back to ERROR.
        updateLogLevel("level.new", "nonsense");
        assertEquals(Level.ERROR, ctx.getLogger("level.new").getLevel());
    }
}
