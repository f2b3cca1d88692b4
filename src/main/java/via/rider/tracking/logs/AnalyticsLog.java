/*
 * Subclasses give the name and fill the parameters through put, usually in their constructors; the
 * event type is Other unless a subclass overrides it.
 */
package via.rider.tracking.logs;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

/** One analytics event: its name, type and properties, recorded by AnalyticsTracker. */
public abstract class AnalyticsLog {

    private final Map<String, String> mParameters = new HashMap<>();

    public abstract String getName();

    public MParticle.EventType getEventType() {
        return MParticle.EventType.Other;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getParameters() {
        return mParameters;
    }

    /**
     * The value is stored as its String.valueOf text, so null becomes "null"; a repeated key keeps
     * only its last value.
     */
    protected void put(String key, Object value) {
        mParameters.put(key, String.valueOf(value));
    }
}
