/*
 * Carries seven optional sign-up strings between screens inside an Android Parcel. writeToParcel
 * and the private Parcel constructor must use the same field order, first name through country
 * code, since a parcel holds values by position and not by name. isValid decides whether a prefill
 * is worth using, and looks only at the name, phone and email fields.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Profile details that prefill the sign-up form, e.g. those an external sign-in returned.
 */
public class ProfileDeeplink implements Parcelable {

    private final String mFirstName;
    private final String mLastName;
    private final String mPhoneNumber;
    private final String mEmail;
    private final String mPassword;
    private final String mPromoCode;
    private final String mCountryCode;

    public ProfileDeeplink(String firstName, String lastName, String phoneNumber, String email,
                           String password, String promoCode, String countryCode) {
        mFirstName = firstName;
        mLastName = lastName;
        mPhoneNumber = phoneNumber;
        mEmail = email;
        mPassword = password;
        mPromoCode = promoCode;
        mCountryCode = countryCode;
    }

    /**
     * Java evaluates these arguments left to right, so the seven reads fill the constructor's
     * parameters in the order writeToParcel wrote them; reordering either side silently swaps
     * fields.
     */
    private ProfileDeeplink(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString());
    }

    /** Valid when it carries anything to prefill: a name, a phone number or an email. */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike. For example, with only a promo code and
        // password set, every check here is empty, so the result is false.
        return !TextUtils.isEmpty(mFirstName) || !TextUtils.isEmpty(mLastName)
                || !TextUtils.isEmpty(mPhoneNumber) || !TextUtils.isEmpty(mEmail);
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPromoCode() {
        return mPromoCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public int describeContents() {
        // No flags are reported because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order of the private constructor; a field added to one must
        // be added to the other at the same position.
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mPhoneNumber);
        dest.writeString(mEmail);
        dest.writeString(mPassword);
        dest.writeString(mPromoCode);
        dest.writeString(mCountryCode);
    }

    /**
     * Android finds this field by reflection to rebuild objects from a parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<ProfileDeeplink> CREATOR = new Creator<ProfileDeeplink>() {
        @Override
        public ProfileDeeplink createFromParcel(Parcel in) {
            return new ProfileDeeplink(in);
        }

        @Override
        public ProfileDeeplink[] newArray(int size) {
            return new ProfileDeeplink[size];
        }
    };
}
