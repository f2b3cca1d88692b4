package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** The ride proposal the rider is booking or waiting on, kept in shared preferences. */
public class RideProposalRepository {

    private static final String PREFS = "ride_proposal";
    private static final String KEY_PROPOSAL_ID = "proposal_id";

    private final SharedPreferences mPrefs;

    public RideProposalRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The proposal's id, or null when there is none. */
    public Long getRideProposalId() {
        return mPrefs.contains(KEY_PROPOSAL_ID) ? mPrefs.getLong(KEY_PROPOSAL_ID, 0L) : null;
    }
}
