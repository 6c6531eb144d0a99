package com.sun.identity.shared.debug;

/**
 * Old debug levels, which {@link org.braledex.openam.logback.LogbackUtilities#getLevel} turns into logback levels.
 */
public enum DebugLevel {
    /**
     * getLevel maps these to ERROR, WARN and OFF; null gives TRACE.
     */
    OFF, ERROR, WARNING
}
