/*
 * Emits slf4j events at every level, one with a LocalizedMarker and one with a transactionId in
 * the MDC, then prints what each LogbackUtilities call returns or changes. The later steps depend
 * on call order: transferAppenders installs the debug.out recording appender and fills the two
 * maps it is given, and only after that can getAppenders, updateLoggersUsingAppender and the read
 * of debug.out see it.
 */
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;

import com.sun.identity.shared.debug.DebugLevel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.braledex.i18n.LocalizableMessage;
import org.braledex.i18n.slf4j.LocalizedMarker;
import org.braledex.openam.logback.LogbackUtilities;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Logs through slf4j into the appender and the layout that example/logback.xml configures, then
 * calls each LogbackUtilities job once.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        org.slf4j.Logger log = LoggerFactory.getLogger("example");
        log.trace("a trace event");
        log.debug("a debug event");
        // The marker carries its own message next to the plain format text, so the appender can
        // write the marker's text instead of the second argument.
        log.debug(new LocalizedMarker(LocalizableMessage.raw("a localized message")), "text the marker replaces");
        // The transactionId is in the MDC only around the info call; removing it keeps the later
        // events free of it.
        MDC.put("transactionId", "tx-42");
        log.info("an info event in transaction {}", "tx-42");
        MDC.remove("transactionId");
        log.warn("a warning");
        log.error("an error", new IllegalStateException("boom"));

        System.out.println("getLevel(WARNING) = " + LogbackUtilities.getLevel(DebugLevel.WARNING));

        // The first argument, if given, names the recording folder; otherwise a new temporary
        // directory is created.
        Path folder = args.length > 0 ? Paths.get(args[0]) : Files.createTempDirectory("recording");
        // The cast to logback's Logger works only because slf4j is bound to logback here.
        Logger recorded = (Logger) LoggerFactory.getLogger("example.recorded");
        // original collects, by logger name, the appenders set aside; appenders collects, by file
        // name, the recording appenders that were installed.
        HashMap<String, List<Appender<ILoggingEvent>>> original = new HashMap<>();
        Map<String, Appender<ILoggingEvent>> appenders = new HashMap<>();
        LogbackUtilities.transferAppenders(recorded, folder, original, appenders);
        recorded.info("an event recorded after transferAppenders");
        // The utilities test shows debug.out is where a logger without exactly one file appender
        // of its own is recorded.
        Path file = folder.resolve("debug.out");
        System.out.println("transferAppenders: set aside " + original + "; " + file + " holds " + Files.readAllLines(file));

        System.out.println("getAppenders() = " + LogbackUtilities.getAppenders());
        // This reaches example.recorded only because transferAppenders attached the debug.out
        // appender to it.
        LogbackUtilities.updateLoggersUsingAppender("debug.out", "WARN");
        System.out.println("updateLoggersUsingAppender(debug.out, WARN): example.recorded at " + recorded.getLevel());
        LogbackUtilities.updateLogLevel("example.other", "DEBUG");
        System.out.println("updateLogLevel(example.other, DEBUG): example.other at "
                + ((Logger) LoggerFactory.getLogger("example.other")).getLevel());
    }
}
