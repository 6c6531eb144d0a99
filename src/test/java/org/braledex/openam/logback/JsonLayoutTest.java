/*
 * Builds a JsonLayout by hand with a Jackson formatter. It lays out one event while the MDC holds
 * a transactionId and one after the MDC is cleared, and expects the transactionId field in both
 * records: the value in the first and null in the second.
 */
package org.braledex.openam.logback;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.contrib.jackson.JacksonJsonFormatter;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

class JsonLayoutTest {
    @Test
    void everyRecordCarriesTheTransactionId() {
        Logger logger = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("layout.test");
        JsonLayout layout = new JsonLayout();
        layout.setContext(logger.getLoggerContext());
        layout.setJsonFormatter(new JacksonJsonFormatter());
        // Setting the context and formatter and then calling start is needed before doLayout is
        // used.
        layout.start();

        MDC.put("transactionId", "tx-1");
        String with = layout.doLayout(new LoggingEvent(null, logger, Level.INFO, "in a transaction", null, null));
        // Clearing the MDC makes the second record show whether the field is written as null
        // rather than left out.
        MDC.clear();
        String without = layout.doLayout(new LoggingEvent(null, logger, Level.INFO, "outside", null, null));

        assertTrue(with.contains("\"transactionId\":\"tx-1\""), with);
        assertTrue(without.contains("\"transactionId\":null"), without);
    }
}
