/*
 * Stand-in for the i18n library's LocalizedMarker, which no registry serves: an slf4j marker that
 * carries a {@link LocalizableMessage}. The marker behaviour is slf4j's own detached marker.
 */
package org.braledex.i18n.slf4j;

import java.util.Iterator;

import org.braledex.i18n.LocalizableMessage;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public class LocalizedMarker implements Marker {
    private final Marker marker = MarkerFactory.getDetachedMarker("LOCALIZED");
    private final LocalizableMessage message;

    public LocalizedMarker(LocalizableMessage message) {
        this.message = message;
    }

    public LocalizableMessage getMessage() {
        return message;
    }

    public String getName() {
        return marker.getName();
    }

    public void add(Marker reference) {
        marker.add(reference);
    }

    public boolean remove(Marker reference) {
        return marker.remove(reference);
    }

    @Deprecated
    public boolean hasChildren() {
        return marker.hasChildren();
    }

    public boolean hasReferences() {
        return marker.hasReferences();
    }

    public Iterator<Marker> iterator() {
        return marker.iterator();
    }

    public boolean contains(Marker other) {
        return marker.contains(other);
    }

    public boolean contains(String name) {
        return marker.contains(name);
    }
}
