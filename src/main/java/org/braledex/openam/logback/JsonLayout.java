package org.braledex.openam.logback;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Map;

/**
 * Appends the transaction ID (obtained from Logback's MDC) to each log record.
 */
public class JsonLayout extends ch.qos.logback.contrib.json.classic.JsonLayout {
    /**
     * {@inheritDoc}
     */
    protected void addCustomDataToJsonMap(Map<String, Object> map, ILoggingEvent event) {
        // The key is always written. When the MDC has no transactionId, its value is null.
        map.put("transactionId", event.getMDCPropertyMap().get("transactionId"));
    }
}
