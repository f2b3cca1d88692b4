/*
 * Ties a MapController's camera events to reverse geocoding, and an address search panel to the
 * shared event bus, for subclasses that fill in the many empty hooks. Each camera move records
 * whether a gesture started it. When the move ends, the target is geocoded if the rider dragged
 * the map or no address is chosen, and reverseGeocode drops the answer if the chosen address
 * changed in the meantime. The search panel rebuilds its list from searchFavorites on every text
 * change and posts an AddressSelectedEvent, which this screen receives from onCreate until
 * onDestroy.
 */
package via.rider.activities;

import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import io.reactivex.Observable;
import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.components.EditTextWatcher;
import via.rider.components.InRideLocationButton;
import via.rider.data.account.AccountStore;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.interfaces.AddressInputView;
import via.rider.interfaces.CameraMoveListener;
import via.rider.map.MapController;
import via.rider.model.AddressType;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SuggestionsRepository;
import via.rider.util.geocoder.GeocodeRequest;
import via.rider.util.geocoder.finder.AddressFinder;
import via.rider.util.geocoder.finder.AddressFinderRequest;

/**
 * A screen around a map whose camera target is an address: the map opens at the position its
 * caller passes (else the last known location); when the rider drags it, or while no address is
 * chosen, the target is reverse-geocoded. The address card opens an address search over the
 * favorites and the recent addresses; a pick comes back as an AddressSelectedEvent.
 */
public abstract class BaseAddressMapActivity extends BaseToolbarActivity implements OnMapReadyCallback {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseAddressMapActivity.class);
    private static final String EXTRA_LAT = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT";
    private static final String EXTRA_LNG = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG";
    /** Street level. */
    private static final int DEFAULT_ZOOM = 17;
    /** For searchFavorites: favorites of every type. */
    private static final int ANY_FAVORITE_TYPE = -1;

    /**
     * Built from the application singleton when the activity is constructed, so it relies on the
     * application's onCreate having already set that instance.
     */
    protected final AddressFinder addressFinder = new AddressFinder(ViaRiderApplication.getInstance());
    protected final FavoritesAddressRepository favoritesRepository = AccountStore.getInstance().getFavoritesRepository();
    protected final SuggestionsRepository suggestionsRepository = new SuggestionsRepository();
    /** Drawn over the map. */
    protected View mapOverlayView;

    /**
     * Camera callbacks arrive only after onMapReady hands the map to the controller.
     */
    private final MapController mapController = new MapController(new CameraMoveListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
            // Reset on every move. Moves made through moveCamera leave it false, so they
            // re-geocode only while no address is chosen.
            gestureMove = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE;
            onCameraChangeStarted();
        }

        @Override
        public void onCameraMoveFinished() {
            onCameraChangeFinished();
            // For example, a drag re-geocodes even when an address is chosen, but moving the
            // camera in code does not. With the base getSelectedAddress, which returns null, every
            // move re-geocodes.
            if (gestureMove || TextUtils.isEmpty(getSelectedAddress())) {
                setAddressByLocation(getMapController().getCameraTarget());
            }
        }

        @Override
        public void onCameraMoveCanceled() {
            // the move that cut it short goes on
        }
    });
    private boolean gestureMove;
    private View searchPanel;
    private EditText searchInput;
    private ListView suggestionsList;
    /**
     * Must stay in step with the rows of the list, because an item click indexes into it by
     * position.
     */
    private List<SerializableFavorite> suggestions = new ArrayList<>();

    public abstract int getMapViewId();

    @Nullable
    public abstract InRideLocationButton getLocationButton();

    public abstract AddressInputView getAddressInputView();

    public abstract AddressType getSearchAddressType();

    public abstract AddressType getMapAddressType();

    public abstract ImageView getCloseSuggestionsButton();

    /** The search's suggestions for the query. */
    public abstract List<SerializableFavorite> searchFavorites(FavoritesAddressRepository favoritesRepo, int addressType,
                                                               @NonNull String query);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapOverlayView = findViewById(R.id.vMapOverlay);
        // Registered here and unregistered in onDestroy, so onAddressSelected gets events only
        // while the screen exists.
        ViaRiderApplication.getInstance().getEventBus().register(this);
        connectApiClient();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // The map is requested only after onCreate has fully run, including any steps a subclass
        // adds there.
        super.onPostCreate(savedInstanceState);
        ((MapView) findViewById(getMapViewId())).getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the map is ready there is nothing to refresh; onMapReady does the first
        // positioning instead.
        if (mapController.isMapReady()) {
            refreshMap();
        }
    }

    @Override
    protected void onDestroy() {
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    /** The screen below comes back with the start animation while this one leaves with the finish animation. */
    @Override
    public void finish() {
        super.finish();
        // Subclasses choose the two animations; the base values of 0 ask for no animation.
        overridePendingTransition(getStartAnimationRes(), getFinishAnimationRes());
    }

    protected int getStartAnimationRes() {
        return 0;
    }

    protected int getFinishAnimationRes() {
        return 0;
    }

    @Override
    public void onApiClientConnected(@Nullable Bundle bundle) {
        super.onApiClientConnected(bundle);
        // A subclass's onLocationClientReady must accept a null client and a null location,
        // because this path passes both.
        onLocationClientReady(null, null);
    }

    public void onLocationClientReady(@Nullable GoogleApiClient client, @Nullable LocationInfo locationInfo) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapController.setMap(googleMap);
        onMapViewReady();
        // Called right away, since there are no service-area bounds to wait for.
        onServiceAreaLoaded();
        via.rider.frontend.entity.location.LatLng last = getLastKnownLocation();
        // Each coordinate falls back on its own. An intent that carries only the latitude opens at
        // that latitude with the longitude of the last known location. The jump is not animated.
        moveCamera(new LatLng(getIntent().getDoubleExtra(EXTRA_LAT, last.getLat()),
                getIntent().getDoubleExtra(EXTRA_LNG, last.getLng())), null, false, DEFAULT_ZOOM, null);
    }

    public void onMapViewReady() {
    }

    public MapController getMapController() {
        return mapController;
    }

    public void refreshMap() {
    }

    /** Applies the map's padding again once the cards around it are laid out. */
    protected void updateMapLayout() {
        mapController.refresh();
    }

    /** The city this build serves has no bounds (ServiceAreaResponse): every position is in it. */
    protected boolean isInServiceArea() {
        return true;
    }

    protected void onServiceAreaLoaded() {
    }

    public void updateServiceArea(ServiceAreaResponse response) {
    }

    protected void onCameraChangeStarted() {
    }

    protected void onCameraChangeFinished() {
    }

    protected void setControlsEnabled(boolean isEnabled) {
        // The button is optional, so the enabled state is set only when a subclass provides one.
        if (getLocationButton() != null) {
            getLocationButton().setEnabled(isEnabled);
        }
    }

    protected void setLocationButtonHidden(boolean hidden) {
        if (getLocationButton() != null) {
            getLocationButton().setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    protected void setNavigationIcon(int iconRes) {
        // If no toolbar view is set, the call is skipped.
        if (toolbarView != null) {
            toolbarView.setNavigationIcon(iconRes);
        }
    }

    /** Moves the camera to the target at the zoom; the callback and then onMoved learn when it got there. */
    protected void moveCamera(LatLng target, @Nullable GoogleMap.CancelableCallback callback, boolean animate, int zoom,
                              @Nullable Runnable onMoved) {
        GoogleMap map = mapController.getMap();
        // Until onMapReady sets the map, a move is silently dropped, and neither the callback nor
        // onMoved runs.
        if (map == null) {
            return;
        }
        GoogleMap.CancelableCallback done = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onFinish();
                }
                if (onMoved != null) {
                    onMoved.run();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        };
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(target, zoom);
        if (animate) {
            map.animateCamera(update, done);
        } else {
            // Without animation the camera jumps at once, so the callback and onMoved run before
            // moveCamera returns, and they can never be cancelled.
            map.moveCamera(update);
            done.onFinish();
        }
    }

    /** The address the card shows as chosen, or null while none is. */
    @Nullable
    protected String getSelectedAddress() {
        // Subclasses return the card's address; the base null makes every camera move trigger
        // geocoding.
        return null;
    }

    /** The camera settled on the location: its address goes to onAddressResolved. */
    protected void setAddressByLocation(LatLng location) {
        // The address lookup ignores the type and always compares the card's chosen address.
        reverseGeocode(new GeocodeRequest(location, getMapAddressType(), false,
                entity -> onAddressResolved(entity.getDefaultAddress())), type -> getSelectedAddress());
    }

    public void onAddressResolved(String address) {
    }

    public void onAddressesFound(ArrayList<Address> addressList) {
    }

    /**
     * Finds the address at the request's location for its callback, unless the rider changed the
     * address (as currentAddress gives it for the type) while the geocoder was asked.
     */
    protected void reverseGeocode(GeocodeRequest request, Function<AddressType, String> currentAddress) {
        // The address is captured before the asynchronous lookup so it can be compared when the
        // answer comes.
        String before = currentAddress.apply(request.getAddressType());
        addressFinder.find(new AddressFinderRequest(request.getLocation(), request.getAddressType()), result -> {
            // This runs for every answer, even one whose callback is skipped below.
            onAddressesFound(result.getAddresses());
            // If the card showed "Main St" when the lookup started and the rider picked "Home"
            // before it answered, the strings differ and the stale result is dropped. A failed
            // lookup is only logged, and the callback never runs.
            if (Objects.equals(before, currentAddress.apply(request.getAddressType()))) {
                request.getCallback().accept(result.getAddressEntity());
            }
        }, error -> LOGGER.error("Reverse geocoding failed", error));
    }

    /** Wires the address search: its field, its suggestions and the button that closes it. */
    protected void setupAddressSearch() {
        searchPanel = findViewById(R.id.llAddressSearch);
        searchInput = findViewById(R.id.etAddressSearch);
        suggestionsList = findViewById(R.id.lvAddressSuggestions);
        searchInput.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The subclass hook runs before the list is rebuilt for the new text.
                onSearchTextChanged(s);
                showSuggestions(s.toString());
            }
        });
        searchInput.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(hasFocus));
        getCloseSuggestionsButton().setOnClickListener(v -> closeAddressSearch());
        suggestionsList.setOnItemClickListener((parent, view, position, id) -> {
            // The panel closes before the event is posted, so subscribers react with the search
            // already hidden.
            SerializableAddress address = suggestions.get(position);
            closeAddressSearch();
            ViaRiderApplication.getInstance().getEventBus().post(new AddressSelectedEvent(address));
        });
    }

    protected void openAddressSearch() {
        // This needs setupAddressSearch to have run first; until then the panel and field are
        // null.
        searchPanel.setVisibility(View.VISIBLE);
        // Clearing the field fires the watcher, so the list is rebuilt for an empty query.
        searchInput.setText("");
        searchInput.requestFocus();
        onMapStateChanged();
    }

    private void closeAddressSearch() {
        searchPanel.setVisibility(View.GONE);
        searchInput.clearFocus();
        onMapStateChanged();
    }

    private void showSuggestions(String query) {
        // The field is replaced before the adapter is rebuilt, so click positions match the rows
        // shown.
        suggestions = searchFavorites(favoritesRepository, ANY_FAVORITE_TYPE, query);
        List<String> rows = new ArrayList<>();
        for (SerializableFavorite suggestion : suggestions) {
            // A suggestion without a name shows only its description; a named one shows both
            // through the string resource.
            rows.add(TextUtils.isEmpty(suggestion.getName()) ? suggestion.getDesc()
                    : getString(R.string.address_search_favorite, suggestion.getName(), suggestion.getDesc()));
        }
        suggestionsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    protected SuggestionsRepository getSearchRepository() {
        return suggestionsRepository;
    }

    /** The favorites, then the recent addresses of the repository, whose name or description holds the query. */
    protected Observable<SerializableAddress> searchAddresses(SuggestionsRepository repository, String query) {
        // The query is trimmed and both sides are lowercased with the root locale. For example, "
        // Home " matches a favorite named "home" with the description "12 Oak St", because its
        // text "home 12 oak st" contains "home". An empty query matches every address.
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        List<SerializableAddress> addresses = new ArrayList<>(favoritesRepository.getCustomFavorites(true));
        // Favorites come before the history, and fromIterable keeps that order in what is emitted.
        addresses.addAll(repository.getHistory());
        return Observable.fromIterable(addresses).filter(address -> ((address instanceof SerializableFavorite
                ? ((SerializableFavorite) address).getName() + " " : "") + address.getDesc()).toLowerCase(Locale.ROOT).contains(wanted));
    }

    public void onSearchTextChanged(Editable editable) {
    }

    public void onSearchFocusChanged(boolean isSearchFocus) {
    }

    public void restoreToolbar(boolean isSearchFocus) {
    }

    public void onMapStateChanged() {
    }

    /** An address was picked in the search. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressSelected(AddressSelectedEvent event) {
    }
}
