package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** The ride proposal the rider is booking or waiting on (the ride request), kept in shared preferences. */
public class RideProposalRepository {

    private static final String PREFS = "ride_proposal";
    private static final String KEY_PROPOSAL_ID = "proposal_id";
    private static final String KEY_ASAP = "asap";

    private final SharedPreferences mPrefs;

    public RideProposalRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The proposal's id, or null when there is none. */
    public Long getRideProposalId() {
        return mPrefs.contains(KEY_PROPOSAL_ID) ? mPrefs.getLong(KEY_PROPOSAL_ID, 0L) : null;
    }

    /** The rider books this proposal, for now (asap) or for later. */
    public void save(long proposalId, boolean asap) {
        mPrefs.edit().putLong(KEY_PROPOSAL_ID, proposalId).putBoolean(KEY_ASAP, asap).apply();
    }

    /** Whether the ride request is for now rather than for later. */
    public boolean isASAPRide() {
        return mPrefs.getBoolean(KEY_ASAP, true);
    }

    /** The request ended (cancelled, no driver, or signed out). */
    public void drop() {
        mPrefs.edit().clear().apply();
    }
}
