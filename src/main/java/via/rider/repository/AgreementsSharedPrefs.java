/*
 * Writing replaces the whole stored list with one JSON string under a single key, serialized by
 * the shared request mapper. If serialization fails, the error is logged and the previously stored
 * value stays as it was. The single instance is created lazily on the first Companion call and
 * reused after that.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

import via.rider.frontend.entity.rider.configurations.AgreementItem;
import via.rider.frontend.request.BaseRequest;
import via.rider.infra.logging.ViaLogger;

/**
 * The legal agreements last shown to the rider at sign-up, kept as JSON in shared preferences.
 * Reached through {@code AgreementsSharedPrefs.Companion.getInstance(context)}.
 */
public final class AgreementsSharedPrefs {

    public static final Companion Companion = new Companion();

    private static final String PREFS = "agreements";
    private static final String KEY_AGREEMENTS = "agreements_data";
    private static final ViaLogger LOGGER = ViaLogger.getLogger(AgreementsSharedPrefs.class);
    /**
     * Set only inside the synchronized Companion.getInstance, so each caller gets the same object.
     */
    private static AgreementsSharedPrefs sInstance;

    private final SharedPreferences mPrefs;

    private AgreementsSharedPrefs(Context context) {
        // Only the application context is used, so the singleton keeps no reference to the
        // caller's Activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setAgreementsData(List<AgreementItem> agreements) {
        try {
            // apply() updates memory at once and writes to disk in the background.
            mPrefs.edit().putString(KEY_AGREEMENTS, BaseRequest.MAPPER.writeValueAsString(agreements)).apply();
        } catch (JsonProcessingException e) {
            LOGGER.error("Can't save the agreements", e);
        }
    }

    /** The way to the single instance. */
    public static final class Companion {

        private Companion() {
        }

        /**
         * The context from the first call builds the instance; contexts passed on later calls are
         * ignored.
         */
        public synchronized AgreementsSharedPrefs getInstance(Context context) {
            if (sInstance == null) {
                sInstance = new AgreementsSharedPrefs(context);
            }
            return sInstance;
        }
    }
}
