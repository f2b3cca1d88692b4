/*
 * The logCustomEvent and logCustomProperty overloads all end in the three-argument logCustomEvent.
 * The shorter forms use the Other event type and an empty property map. The key/value forms wrap
 * their single pair in a one-entry map, so properties and events produce the same kind of log
 * line.
 */
package via.rider.infra.analytics;

import com.mparticle.MParticle;

import java.util.Collections;
import java.util.Map;

import via.rider.infra.logging.ViaLogger;

/**
 * Records analytics events. There is no analytics server here: each event goes to the log,
 * with its type and properties.
 */
public final class AnalyticsLogger {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AnalyticsLogger.class);

    private AnalyticsLogger() {
    }

    public static void logCustomEvent(String name) {
        logCustomEvent(name, MParticle.EventType.Other);
    }

    public static void logCustomEvent(String name, MParticle.EventType type) {
        logCustomEvent(name, type, Collections.emptyMap());
    }

    public static void logCustomEvent(String name, MParticle.EventType type, Map<String, String> properties) {
        // Writes the name, then the type in parentheses, then the properties as the map prints
        // them; a single pair step=2 prints as {step=2}.
        LOGGER.info("event " + name + " (" + type + ") " + properties);
    }

    public static void logCustomProperty(String name, MParticle.EventType type, Map<String, String> properties) {
        logCustomEvent(name, type, properties);
    }

    public static void logCustomProperty(String name, String key, String value) {
        logCustomProperty(name, key, value, MParticle.EventType.Other);
    }

    public static void logCustomProperty(String name, String key, String value, MParticle.EventType type) {
        logCustomEvent(name, type, Collections.singletonMap(key, value));
    }
}
