package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A ride proposal that a link asked to open. The sign-in and sign-up screens only carry it on to
 * the home screen; none of them reads it.
 */
public class ProposalDeeplink implements Parcelable {

    public ProposalDeeplink() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ProposalDeeplink> CREATOR = new Creator<ProposalDeeplink>() {
        @Override
        public ProposalDeeplink createFromParcel(Parcel in) {
            return new ProposalDeeplink();
        }

        @Override
        public ProposalDeeplink[] newArray(int size) {
            return new ProposalDeeplink[size];
        }
    };
}
