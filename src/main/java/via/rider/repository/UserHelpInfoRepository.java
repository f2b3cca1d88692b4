package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;

import via.rider.frontend.request.BaseRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.SerializableUserHelpInfo;

/** Each rider's help info, kept as JSON in shared preferences under the rider id. */
public class UserHelpInfoRepository {

    private static final String PREFS = "user_help_info";
    private static final ViaLogger LOGGER = ViaLogger.getLogger(UserHelpInfoRepository.class);

    private final SharedPreferences mPrefs;

    public UserHelpInfoRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The rider's help info, or null if none was added (or it can't be read). */
    public SerializableUserHelpInfo getUserHelpInfoById(Long riderId) {
        String json = mPrefs.getString(String.valueOf(riderId), null);
        if (json == null) {
            return null;
        }
        try {
            return BaseRequest.MAPPER.readValue(json, SerializableUserHelpInfo.class);
        } catch (JsonProcessingException e) {
            LOGGER.error("Can't read the help info of rider " + riderId, e);
            return null;
        }
    }

    /** Adds the help info, or replaces the one of the same rider. */
    public void add(SerializableUserHelpInfo userHelpInfo) {
        try {
            mPrefs.edit()
                    .putString(String.valueOf(userHelpInfo.getRiderId()), BaseRequest.MAPPER.writeValueAsString(userHelpInfo))
                    .apply();
        } catch (JsonProcessingException e) {
            LOGGER.error("Can't save the help info of rider " + userHelpInfo.getRiderId(), e);
        }
    }
}
