package org.opends.messages;

/**
 * Stand-in for the embedded directory server's message severities, which cannot be had here.
 */
public enum Severity {
    DEBUG, INFORMATION, NOTICE, WARNING, ERROR
}
