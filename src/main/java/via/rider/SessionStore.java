package via.rider;

import java.util.Locale;

import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.response.GetAccountResponse;

/** What the app knows of the signed-in rider's session while it runs; dropped on logout. */
public class SessionStore {

    private RiderProfile mRiderProfile;
    /** The account as last loaded (with the personas and payment methods ProfileUtils reads). */
    private GetAccountResponse mAccountResponse;

    public synchronized void setRiderProfile(RiderProfile riderProfile) {
        mRiderProfile = riderProfile;
    }

    public synchronized GetAccountResponse getAccountResponse() {
        return mAccountResponse;
    }

    public synchronized void setAccountResponse(GetAccountResponse accountResponse) {
        mAccountResponse = accountResponse;
    }

    /** Keeps the rider account a purchase or auto-refill change answered with, in the loaded account. */
    public synchronized void storeRiderAccount(RiderAccount riderAccount) {
        if (mAccountResponse != null) {
            mAccountResponse.setRiderAccount(riderAccount);
        }
    }

    /** The rider's first name from the loaded account, or null before it loaded. */
    public synchronized String getDisplayName() {
        return mAccountResponse != null && mAccountResponse.getRiderAccount() != null
                ? mAccountResponse.getRiderAccount().getRiderProfile().getName().getFirstName() : null;
    }

    /** The language the app speaks to the rider in (its locale's language code). */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public synchronized void drop() {
        mRiderProfile = null;
        mAccountResponse = null;
    }
}
