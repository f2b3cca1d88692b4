package via.rider.viewmodel;

import androidx.databinding.BaseObservable;

import smart.detroit.R;
import via.rider.ViaRiderApplication;

/** How many riders the trip is for: one up to the most a booking takes. The passengers controls rebind on notifyChange(). */
public class PassengersViewModel extends BaseObservable {

    private static final int MAX_PASSENGERS = 4;

    private int count = 1;

    public int getCount() {
        return count;
    }

    public boolean canAdd() {
        return count < MAX_PASSENGERS;
    }

    public boolean canRemove() {
        return count > 1;
    }

    public void add() {
        if (canAdd()) {
            count++;
            notifyChange();
        }
    }

    public void remove() {
        if (canRemove()) {
            count--;
            notifyChange();
        }
    }

    public String getCountText() {
        return ViaRiderApplication.getInstance().getResources().getQuantityString(R.plurals.search_passengers, count, count);
    }
}
