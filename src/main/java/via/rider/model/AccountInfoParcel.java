package via.rider.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import via.rider.frontend.entity.payment.BillingType;

/**
 * The account details a rider entered on the sign-up screen, handed to the payment screen.
 */
public class AccountInfoParcel implements Parcelable {

    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final String mCellPhone;
    private final String mPassword;
    private final BillingType mBillingType;

    /**
     * The texts above and below the payment method and the provider's public key are not read
     * from the parcel; they reach the payment screen as extras of their own.
     */
    public AccountInfoParcel(String firstName, String lastName, String email, String cellPhone, String password,
                             String aboveCreditCardText, String belowCreditCardText, String publicKey,
                             BillingType billingType) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mCellPhone = cellPhone;
        mPassword = password;
        mBillingType = billingType;
    }

    private AccountInfoParcel(Parcel in) {
        mFirstName = in.readString();
        mLastName = in.readString();
        mEmail = in.readString();
        mCellPhone = in.readString();
        mPassword = in.readString();
        mBillingType = (BillingType) in.readSerializable();
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /** First and last name, separated by a space; either may be missing. */
    public String getFullName(Context context) {
        String first = mFirstName != null ? mFirstName : "";
        String last = mLastName != null ? mLastName : "";
        return (first + " " + last).trim();
    }

    public String getEmail() {
        return mEmail;
    }

    public String getCellPhone() {
        return mCellPhone;
    }

    public String getPassword() {
        return mPassword;
    }

    public BillingType getBillingType() {
        return mBillingType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mEmail);
        dest.writeString(mCellPhone);
        dest.writeString(mPassword);
        dest.writeSerializable(mBillingType);
    }

    public static final Creator<AccountInfoParcel> CREATOR = new Creator<AccountInfoParcel>() {
        @Override
        public AccountInfoParcel createFromParcel(Parcel in) {
            return new AccountInfoParcel(in);
        }

        @Override
        public AccountInfoParcel[] newArray(int size) {
            return new AccountInfoParcel[size];
        }
    };
}
