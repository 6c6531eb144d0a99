/*
 * Stand-in for the i18n library's LocalizableMessage, which no registry serves: a message that
 * carries its formatted text.
 */
package org.braledex.i18n;

public final class LocalizableMessage {
    private final String text;

    private LocalizableMessage(String text) {
        this.text = text;
    }

    /**
     * Builds a message from plain text, or from a {@link String#format} pattern and its arguments.
     */
    public static LocalizableMessage raw(CharSequence format, Object... args) {
        return new LocalizableMessage(args.length == 0 ? format.toString() : String.format(format.toString(), args));
    }

    @Override
    public String toString() {
        return text;
    }
}
