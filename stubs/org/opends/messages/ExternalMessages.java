/*
 * Stand-in for the embedded directory server's external-library messages, which cannot be had
 * here: the generic message that wraps another library's plain text.
 */
package org.opends.messages;

import org.braledex.i18n.LocalizableMessage;

public final class ExternalMessages {
    public static final Arg1 INFO_EXTERNAL_LIB_MESSAGE = text -> LocalizableMessage.raw("%s", text);

    /** A message descriptor with one argument. */
    public interface Arg1 {
        LocalizableMessage get(Object arg);
    }

    private ExternalMessages() {
    }
}
