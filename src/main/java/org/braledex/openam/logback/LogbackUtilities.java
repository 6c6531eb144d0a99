package org.braledex.openam.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Streams;
import com.sun.identity.shared.debug.DebugLevel;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.slf4j.LoggerFactory;

public class LogbackUtilities {
    /**
     * Converts debug levels into logback log levels.
     * @param level Old debug level.
     * @return Equivalent logback log level.
     */
    public static Level getLevel(DebugLevel level) {
        // Any level other than ERROR, WARNING or OFF, including null, records everything at TRACE.
        Level recordingLevel = Level.TRACE;
        if (level == DebugLevel.ERROR) {
            recordingLevel = Level.ERROR;
        } else if (level == DebugLevel.WARNING) {
            recordingLevel = Level.WARN;
        } else if (level == DebugLevel.OFF) {
            recordingLevel = Level.OFF;
        }
        return recordingLevel;
    }

    /**
     * Removes existing appenders of a logger, stores them to the map, and build a new appender.
     * If there are multiple appenders, they will be all dropped (but stored to the map).
     * @param logger the logger of which appenders will be recorded
     * @param recordingLogPath the path to which the appender will be added
     * @param original the map where the original appenders will be stored
     * @param appenders the map from appender file names to appenders
     */
    public static void transferAppenders(
            Logger logger, Path recordingLogPath,
            HashMap<String, List<Appender<ILoggingEvent>>> original,
            Map<String, Appender<ILoggingEvent>> appenders) {
        final List<Appender<ILoggingEvent>> allAppenders = Lists.newArrayList(logger.iteratorForAppenders());
        final FileAppender<ILoggingEvent> originalAppender;
        final String filename;
        // The file name is reused only when the logger has exactly one appender and it is a
        // FileAppender. Zero appenders, several, or a non-file appender all share "debug.out".
        if (allAppenders.size() == 1 && allAppenders.get(0) instanceof FileAppender) {
            originalAppender = (FileAppender<ILoggingEvent>) allAppenders.get(0);
            filename = Paths.get(originalAppender.getFile()).getFileName().toString();
        } else {
            originalAppender = null;
            filename = "debug.out";
        }

        // computeIfAbsent makes loggers with the same file name share one appender, built with the
        // first caller's pattern. allAppenders was copied before this add, so the detach below
        // never removes the new appender.
        logger.addAppender(appenders.computeIfAbsent(filename, f -> fileAppender(Optional.ofNullable(originalAppender), recordingLogPath.resolve(f))));
        allAppenders.forEach(logger::detachAppender);
        // This replaces any earlier entry for the logger. A second call would therefore store the
        // recording appender as the original.
        original.put(logger.getName(), allAppenders);
    }

    /**
     * Builds a new file appender to the given path.
     * @param originalAppender the original appender to reuse a part of the encoder's settings
     * @param path the path the new appender will be put in.
     * @return the new file appender
     */
    public static FileAppender<ILoggingEvent> fileAppender(
            Optional<FileAppender<ILoggingEvent>> originalAppender,
            Path path) {
        LoggerContext ctx = (LoggerContext)LoggerFactory.getILoggerFactory();
        PatternLayoutEncoder ple = new PatternLayoutEncoder();
        // The original pattern is kept only if its encoder is a PatternLayoutEncoder. Otherwise
        // the default pattern, with the auditTransactionId MDC key, is used.
        ple.setPattern(originalAppender
                .map(FileAppender::getEncoder)
                .filter(enc -> enc instanceof PatternLayoutEncoder)
                .map(enc -> ((PatternLayoutEncoder)enc).getPattern())
                .orElse("%logger: %date{MM/dd/yyyy hh:mm:ss:SSS a zzz}: Thread[%thread]: TransactionId[%X{auditTransactionId}]%n%level: %msg%n%ex"));

        // Both encoder and appender need the context before start(), and the appender needs its
        // file and encoder set before it starts.
        ple.setContext(ctx);
        ple.start();
        FileAppender<ILoggingEvent> fileAppender = new FileAppender<ILoggingEvent>();
        fileAppender.setName(path.getFileName().toString());
        fileAppender.setFile(path.toString());
        fileAppender.setEncoder(ple);
        fileAppender.setContext(ctx);
        fileAppender.start();
        return fileAppender;
    }

    /**
     * Returns a map from appenders to loggers.
     * @return a map from appenders to loggers
     */
    public static Multimap<String, String> getAppenders() {
        LoggerContext ctx = (LoggerContext)LoggerFactory.getILoggerFactory();
        // Appender names come out sorted. A name shared by appenders on several loggers becomes
        // one key, and the set drops duplicate logger names.
        SetMultimap<String, String> loggersByAppender = Multimaps.newSetMultimap(new TreeMap<>(), HashSet::new);
        for(Logger logger : ctx.getLoggerList()) {
            Streams.stream(logger.iteratorForAppenders()).map(Appender::getName).forEach(appender -> {
                loggersByAppender.put(appender, logger.getName());
            });
        }
        return loggersByAppender;
    }

    /**
     * Sets the given level to loggers that use the appender with the given name.
     * @param appender the name of the appender of which related loggers will be updated
     * @param level the new level, parsed by {@link ch.qos.logback.classic.Level#toLevel(java.lang.String, ch.qos.logback.classic.Level)};
     *              unknown values fall back to ERROR
     */
    public static void updateLoggersUsingAppender(String appender, String level) {
        LoggerContext ctx = (LoggerContext)LoggerFactory.getILoggerFactory();
        ctx.getLoggerList().stream()
                .filter(logger -> logger.getAppender(appender) != null)
                .forEach(logger -> {
                    // Only loggers with the appender attached directly match, not loggers that
                    // reach it through additivity.
                    logger.setLevel(Level.toLevel(level, Level.ERROR));
                });
    }

    /**
     * Updates the given logger's log level
     * @param loggerName the name of the logger
     * @param loggerLevel the new level, parsed by {@link ch.qos.logback.classic.Level#toLevel(java.lang.String, ch.qos.logback.classic.Level)};
     *              unknown values fall back to ERROR
     */

    public static void updateLogLevel(String loggerName, String loggerLevel) {
        LoggerContext ctx = (LoggerContext)LoggerFactory.getILoggerFactory();
        // getLogger creates the logger if it does not exist yet, so an unknown name still gets the
        // level.
        ctx.getLogger(loggerName).setLevel(Level.toLevel(loggerLevel, Level.ERROR));
    }
}
