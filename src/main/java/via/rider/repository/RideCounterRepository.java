package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** What the rider last saw of the ride credit balance, kept on the device. */
public class RideCounterRepository {

    private static final String PREFS = "ride_counter";

    private final SharedPreferences mPrefs;

    public RideCounterRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The balance (cents) after the rider's last top-up. */
    public void setLastBalanceValue(long balance) {
        mPrefs.edit().putLong("last_balance", balance).apply();
    }

    /** Whether the rider was told that the balance ran out. */
    public void setBalanceGoesToZeroShown(boolean shown) {
        mPrefs.edit().putBoolean("balance_goes_to_zero_shown", shown).apply();
    }
}
