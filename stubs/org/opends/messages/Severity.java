/*
 * Stand-in for the embedded directory server's message severities, which cannot be had here.
 */
package org.opends.messages;

public enum Severity {
    DEBUG, INFORMATION, NOTICE, WARNING, ERROR
}
