package via.rider.util;

import android.content.Context;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.model.MParticleLoginType;

/** Records a rider's login. */
public final class LoginAnalytics {

    private LoginAnalytics() {
    }

    /**
     * The email would identify the rider to an analytics service; there is none here, and the
     * event log keeps no personal data, so it is not recorded.
     */
    public static void logLogin(Context context, MParticleLoginType loginType, String email, String riderId, String source) {
        Map<String, String> properties = new HashMap<>();
        properties.put("login_type", loginType.getValue());
        properties.put("rider_id", riderId);
        properties.put("source", source);
        AnalyticsLogger.logCustomEvent("login", MParticle.EventType.Other, properties);
    }
}
