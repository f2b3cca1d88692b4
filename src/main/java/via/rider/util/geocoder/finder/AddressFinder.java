package via.rider.util.geocoder.finder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import androidx.core.util.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import via.rider.infra.logging.ViaLogger;

/**
 * Finds the address at a position through the platform's geocoder, off the main thread; the
 * result comes back on it. A geocoder that can't answer (none on the device, no network) finds
 * nothing, so the result always comes.
 */
public class AddressFinder {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AddressFinder.class);

    private final Geocoder geocoder;

    public AddressFinder(Context context) {
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    public void find(AddressFinderRequest request, Consumer<AddressFinderResult> onResult, Consumer<Throwable> onError) {
        Single.fromCallable(() -> new AddressFinderResult(lookUp(request)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult::accept, onError::accept);
    }

    private ArrayList<Address> lookUp(AddressFinderRequest request) {
        List<Address> found = null;
        try {
            if (Geocoder.isPresent()) {
                found = geocoder.getFromLocation(request.getLocation().latitude, request.getLocation().longitude, 1);
            }
        } catch (IOException e) {
            LOGGER.warning("The geocoder can't answer for " + request + ": " + e.getMessage());
        }
        return found != null ? new ArrayList<>(found) : new ArrayList<>();
    }
}
