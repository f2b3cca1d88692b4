package via.rider;

import java.util.HashSet;
import java.util.Set;

/** The phone numbers (E.164) verified with a code in this run of the app. */
public class VerifiedPhoneStore {

    private final Set<String> mVerifiedPhones = new HashSet<>();

    public synchronized void setVerifiedPhone(String e164Number) {
        mVerifiedPhones.add(e164Number);
    }

    public synchronized boolean isVerified(String e164Number) {
        return mVerifiedPhones.contains(e164Number);
    }
}
