/*
 * Lets the rider choose the location of a home, work or custom favorite by panning a map under a
 * fixed pin, then saves it and hands it back to the caller. The caller's intent extras decide
 * whether this is an add or an edit and which favorite type it is. onCreate builds the address
 * card and pin. The map callbacks lift and drop the pin and block the save button while the camera
 * moves. The save button resolves the map center through the address finder, and saveFavorite then
 * writes to the favorites repository, prunes nearby history suggestions and finishes with
 * RESULT_OK.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smart.detroit.R;

import via.rider.RiderConsts;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.FavoritesAddressView;
import via.rider.data.account.AccountStore;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.AddressInputView;
import via.rider.interfaces.CameraMoveListener;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.ColorBlender;
import via.rider.util.DialogUtils;
import via.rider.util.PurchaseAnalytics;
import via.rider.util.geocoder.GeocodeRequest;
import via.rider.util.geocoder.finder.AddressFinderRequest;
import via.rider.util.geocoder.finder.AddressFinderResult;

public class FavoritePickupDropoffActivity extends BaseAddressMapActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(FavoritePickupDropoffActivity.class);

    private CustomButton setFavoriteButton;
    private CustomTextView titleView;
    private ImageView markerPin;
    private ImageView markerFooter;
    private ImageView legacyMarkerPin;
    /**
     * The two pin animation sets are kept as fields so each can cancel the other before it starts.
     * Both stay null until the first camera move.
     */
    private AnimatorSet flyInAnimatorSet;
    private AnimatorSet flyOutAnimatorSet;
    private FavoritesAddressView addressView;


    private ConstraintLayout pinContainer;
    /**
     * Read once in onCreate from the account feature flags. It decides which pin images are
     * visible and is passed to the address card setup.
     */
    private Boolean legacyPinEnabled = false;

    private ImageView closeSuggestionsButton;

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_close_black_24dp;
    }

    @Override
    protected int getFinishAnimationRes() {
        return R.anim.finish_activity_slide_down;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.favorite_pickup_layout;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getMapViewId() {
        return R.id.favorites_map;
    }

    @Override
    public InRideLocationButton getLocationButton() {
        return null;
    }

    /**
     * Shared by every validation and save error dialog: dismissing it puts focus back on the
     * favorite name field so the rider can correct the name.
     */
    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            addressView.requestNameFocus();
        }
    };

    @Override
    protected int getStartAnimationRes() {
        return 0;
    }

    @Override
    protected void onServiceAreaLoaded() {
        super.onServiceAreaLoaded();
        logger.debug("GEOCODER_CHECK, onServiceAreaLoaded");
        // Outside the service area the pins and the save button are disabled, and the button text
        // changes to the out-of-zone string.
        setControlsEnabled(isInServiceArea());

    }

    private void applyDefaultAddress(final AddressEntity addressEntity) {
        addressView.setAddress(addressEntity.getDefaultAddress());
    }

    /**
     * The address type argument is ignored, because the single address card holds the only input.
     * The method is passed to reverseGeocode as the input getter.
     */
    private String getAddressInput(final AddressType addressType) {
        return addressView.getAddressInput();
    }

    @Override
    public AddressInputView getAddressInputView() {
        return addressView;
    }

    @Override
    protected void onCameraChangeFinished() {
        logger.debug("GEOCODER_CHECK, onCameraChangeFinished");
        // onCameraChangeStarted makes the button unclickable. This restores it 400 ms after the
        // camera settles, so a tap during motion cannot save a center that is still changing.
        ActivityUtil.scheduleOnMainThread(new Runnable() {
            @Override
            public void run() {
                enableFavoriteButton();
            }
        }, 400);
    }

    @Override
    protected void onCameraChangeStarted() {
        logger.debug("GEOCODER_CHECK, onCameraChangeStarted");
        setFavoriteButton.setClickable(false);
    }

    @Override
    public void onMapViewReady() {
        logger.debug("GEOCODER_CHECK, onMapReady");
        addressView.setMapState(true, getMapAddressType());
        getMapController().setCameraMoveListener(new CameraMoveListener() {
            @Override
            public void onCameraMoveFinished() {
                logger.debug("GEOCODER_CHECK, onCameraMoveFinished");
                // onCameraMoveCanceled calls this same path, so a canceled move still drops the
                // pin, makes the button clickable and fades the card and overlay back in.
                animatePinDrop();
                setFavoriteButton.setClickable(true);
                ColorBlender.fadeIn(addressView);
                ColorBlender.fadeIn(mapOverlayView);
            }

            @Override
            public void onCameraMoveCanceled() {
                onCameraMoveFinished();
            }

            @Override
            public void onCameraMoveStarted(int reason){
                logger.debug("GEOCODER_CHECK, onCameraMoveStarted");
                // The pin lifts for every camera move. Only rider gestures also fade out the card
                // and overlay and block saving, so programmatic moves such as the one in
                // onAddressSelected leave them untouched.
                animatePinLift();
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    setFavoriteButton.setClickable(false);
                    ColorBlender.fadeOut(addressView);
                    ColorBlender.fadeOut(mapOverlayView);
                }
            }
        });
    }

    @Override
    public void refreshMap() {
        super.refreshMap();
        getMapController().refresh();
    }

    @Override
    public void updateServiceArea(ServiceAreaResponse response) {
        if (getMapController() != null) {
            logger.debug("GEOCODER_CHECK, updateServiceArea");
            getMapController().updateServiceArea(response);
        }
    }

    @Override
    public void onAddressResolved(String address) {
        logger.debug("GEOCODER_CHECK, address = " + address);
        addressView.setAddress(address);
    }

    @Override
    public void onLocationClientReady(GoogleApiClient client, LocationInfo locationInfo) {
        super.onLocationClientReady(client, locationInfo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(null);
        Toolbar toolbar = this.toolbarView;
        // setContentInsetsAbsolute takes the left and right insets: the left inset is kept and the
        // right inset is set to zero.
        toolbar.setContentInsetsAbsolute(toolbar.getContentInsetLeft(), 0);
    }

    @Override
    public void onSearchTextChanged(Editable editable) {
        // The clear button appears only while the search text is non-empty.
        addressView.setClearAddressVisibility(editable.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMapStateChanged() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        updateContentMargins();
        // Runs one frame callback about 100 ms after the map is ready. It calls updateMapLayout
        // once and is not re-posted.
        Choreographer.getInstance().postFrameCallbackDelayed(new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                onAnimationFrame(frameTimeNanos);
            }
        }, 100);
    }

    @Override
    protected void setAddressByLocation(LatLng location) {
        logger.debug("GEOCODER_CHECK, setAddressByLocation: " + location);
        // Reverse geocodes the point as a FAVORITE. applyDefaultAddress writes the resolved
        // entity's default address into the card, and getAddressInput supplies the card's current
        // input.
        reverseGeocode(new GeocodeRequest(location, AddressType.FAVORITE, false, this::applyDefaultAddress), this::getAddressInput);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before the views are set up, because both addressView.setup and
        // updateMarkerPinVisibility depend on it.
        legacyPinEnabled = AccountStore.getInstance().getFeatureFlags().isLegacyPinEnabled();

        titleView = findViewById(R.id.toolbar_title);

        closeSuggestionsButton = findViewById(R.id.ivCloseAddressSuggestions);

        pinContainer = findViewById(R.id.clFavoritesPinContainer);
        legacyMarkerPin = findViewById(R.id.ivLegacyFavoriteMarkerPin);
        markerPin = findViewById(R.id.ivFavoriteMarkerPin);
        markerFooter = findViewById(R.id.ivFavoriteMarkerFooter);

        addressView = findViewById(R.id.favoritesView);
        setFavoriteButton = findViewById(R.id.set_favorite_button);
        setFavoriteButton.setOnClickListener(this);

        // Handles toolbar title according to action
        titleView.setText(isEditAction() ?  R.string.favorites_edit_title : R.string.favorites_add_title);

        // The favorite type comes from the intent extra and defaults to 2 when the extra is
        // missing.
        addressView.setup(getFavoriteAddressType(), legacyPinEnabled);

        // Listens for click action on search bar
        addressView.setOnSearchFavoriteAddressClickListener(this);

        // In case it's an edit operation, the address view is populated with current favorite address info
        if (isEditAction()) {
            addressView.setEditInfo(getOriginalFavorite());
        }

        setupAddressSearch();

        updateMarkerPinVisibility(legacyPinEnabled);
    }

    @Override
    protected void setControlsEnabled(boolean isEnabled) {
        super.setControlsEnabled(isEnabled);

        legacyMarkerPin.setEnabled(isEnabled);
        markerPin.setEnabled(isEnabled);
        markerFooter.setEnabled(isEnabled);
        setFavoriteButton.setEnabled(isEnabled);
        // The same enabled flag chooses the button label, so a disabled button always reads as out
        // of zone.
        setFavoriteButton.setText(isEnabled ? R.string.favorites_set_location : R.string.out_of_zone);
    }

    @Override
    public void onAddressSelected(AddressSelectedEvent event) {
        boolean isSuggestionAddressSelected = false;
        // When the event is null or has no address, the camera stays put, but the analytics event
        // is still logged with used_suggestion set to "0".
        if (null != event && event.hasAddress()) {
            SerializableAddress address = event.getAddress();

            // An empty description leaves the card text as it was, and the camera still moves to
            // the coordinates.
            if (!TextUtils.isEmpty(address.getDesc())) {
                getAddressInputView().setMapState(false, getMapAddressType());
                addressView.setAddress(address.getDesc());
            }

            // Center map camera to favorite address
            moveCamera(new LatLng(address.getLatitude(), address.getLongitude()), null, true, 17, this::refreshMapState);

            // Set only when the camera was moved, so used_suggestion reads "1" only for events
            // that carried an address.
            isSuggestionAddressSelected = true;
        }

        Map<String, String> props = new HashMap<>();
        props.put("direction", "favorites");
        props.put("used_suggestion", isSuggestionAddressSelected ? "1" : "0");
        AnalyticsLogger.logCustomProperty("search_box", MParticle.EventType.Transaction, props);
        setLocationButtonHidden(true);
        KeyboardUtils.hideKeyboard(this, getAddressInputView().getAddressView());
    }

    /**
     * Runs after the camera move started in onAddressSelected completes. It schedules the button
     * re-enable, returns the card to map state and re-checks the service area for the new center.
     */
    private void refreshMapState() {
        onCameraChangeFinished();
        getAddressInputView().setMapState(true, getMapAddressType());
        setControlsEnabled(isInServiceArea());
    }

    @Override
    public void onAddressesFound(ArrayList<Address> addressList) {
        // Not used on this screen
    }

    @Override
    public AddressType getSearchAddressType() {
        return AddressType.FAVORITE;
    }

    @Override
    public AddressType getMapAddressType() {
        return AddressType.FAVORITE;
    }

    @Override
    public ImageView getCloseSuggestionsButton() {
        return closeSuggestionsButton;
    }

    @Override
    public List<SerializableFavorite> searchFavorites(FavoritesAddressRepository favoritesRepo, int addressType, @NonNull String query) {
        // The repository and type arguments are ignored; the search runs on getSearchRepository
        // with the query. blockingGet blocks the calling thread until the stream completes, and
        // each result is cast to SerializableFavorite.
        return searchAddresses(getSearchRepository(), query)
                .map(suggestion -> (SerializableFavorite)suggestion).toList().blockingGet();
    }

    @Override
    public void restoreToolbar(boolean isSearchFocus) {
        // isSearchFocus is not used; the toolbar is reset the same way whether search gained or
        // lost focus.
        KeyboardUtils.hideKeyboard(this);

        // Theming toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Shows the close icon as navigation icon
        setNavigationIcon(getNavigationIconRes());
        setLocationButtonHidden(true);
    }


    @Override
    public void onSearchFocusChanged(boolean isSearchFocus) {
        super.onSearchFocusChanged(isSearchFocus);
        restoreToolbar(isSearchFocus);
        KeyboardUtils.hideKeyboard(this, getAddressInputView().getAddressView());
    }

    @Override
    protected String getSelectedAddress() {
        // The placeholder marker-location text counts as no address. For example, a card still
        // showing that placeholder makes this return null.
        String defaultFavoriteValue = getResources().getString(R.string.favorites_marker_location);
        String favoriteValue = this.addressView.getFavoriteAddress();
        return defaultFavoriteValue.equals(favoriteValue) ? null : favoriteValue;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.pu_do_card_view:
                setLocationButtonHidden(false);
                openAddressSearch();
                break;
            case R.id.set_favorite_button:
                // Taps are ignored until the map controller exists and the map is ready. The
                // camera target is the point under the fixed pin.
                if (getMapController() != null && getMapController().isMapReady()) {
                    PurchaseAnalytics.trackEvent(TrackType.TAP, "ADD_FAVORITE_ADDRESS");
                    LatLng mapCenter = getMapController().getCameraTarget();
                    saveFavoriteLocation(mapCenter);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the navigation icon, which is the close icon here, finishes the screen; every other
        // item goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    private void saveFavoriteLocation(LatLng mapCenter) {
        // A favorite needs a name; with an empty name nothing is resolved or saved.
        if (TextUtils.isEmpty(this.addressView.getFavoriteName())) {
            DialogUtils.showMessageDialog(this, getString(R.string.favorites_loc_not_selected), dismissListener);
            return;
        }

        // A custom favorite may not be named Work or Home
        boolean isFavoriteNameWork = this.addressView.getFavoriteName().equalsIgnoreCase(getString(R.string.favorites_work));
        boolean isFavoriteNameHome = this.addressView.getFavoriteName().equalsIgnoreCase(getString(R.string.favorites_home));
        // Type 0 is a custom favorite. Its name may not match the localized Work or Home strings,
        // ignoring case, so "home" is rejected with the already-exists dialog. Types 1 and 2 skip
        // this check.
        if (getFavoriteAddressType() == 0 && (isFavoriteNameWork || isFavoriteNameHome)) {
            DialogUtils.showMessageDialog(this, getString(R.string.favorites_already_exists), dismissListener);

        } else {
            // The lookup is asynchronous. Success continues into saveFavorite with the same map
            // center, while an error is only logged, so the screen stays open with no message.
            addressFinder.find(new AddressFinderRequest(mapCenter, AddressType.FAVORITE), result -> onAddressFound(mapCenter, result), error -> logger.error("AddressFinder Error", error));
        }
    }

    private void onAddressFound(LatLng mapCenter, AddressFinderResult result) {
        logger.debug("AddressFinder result: " + result.toString());
        saveFavorite(mapCenter, result.getAddressEntity());
    }

    private void saveFavorite(LatLng mapCenter, AddressEntity addressEntity) {
        String favoriteAddress;
        // Address stored with the favorite
        String defaultAddress;
        // The coordinates go through String and back through Double.parseDouble at construction.
        // Double.toString output parses back to the same double, so the stored values equal the
        // camera target.
        String fixedLat = String.valueOf(mapCenter.latitude);
        String fixedLng = String.valueOf(mapCenter.longitude);

        // The card text wins when present, but if it is the placeholder the stored address becomes
        // empty. With an empty card, the finder's default address is used, or the placeholder when
        // that is empty too.
        if (!TextUtils.isEmpty(this.addressView.getFavoriteAddress())) {
            favoriteAddress = this.addressView.getFavoriteAddress();
            defaultAddress = favoriteAddress;
            if (defaultAddress.equals(getString(R.string.favorites_marker_location))) {
                defaultAddress = "";
            }
        } else {
            if (TextUtils.isEmpty(addressEntity.getDefaultAddress())) {
                defaultAddress = getString(R.string.favorites_marker_location);
                favoriteAddress = defaultAddress;
            } else {
                favoriteAddress = addressEntity.getDefaultAddress();
                defaultAddress = favoriteAddress;
            }
        }

        int initType = getFavoriteAddressType();
        String customName = this.addressView.getFavoriteName();
        // The stored favorite carries the center coordinates, the chosen address, the type from
        // the intent and the rider's name.
        SerializableFavorite newFavorite = new SerializableFavorite(Double.parseDouble(fixedLat), Double.parseDouble(fixedLng), defaultAddress, initType, customName);
        Intent result = new Intent();
        // FavoritesActivity.onActivityResult reads this key to add the favorite to its list.
        result.putExtra("result.favorite.extra", newFavorite);

        // In case of edit, the original favorite is added to the result as well.
        if (isEditAction() && getOriginalFavorite() != null) {
            result.putExtra("result.original.favorite.extra", getOriginalFavorite());
            // Updates the stored favorite
            long rowsAffected = favoritesRepository.edit(getOriginalFavorite(), newFavorite);
            // edit returns the number of affected rows. Zero shows the already-exists dialog and
            // returns early, so no result is set and the screen stays open.
            if (rowsAffected > 0) {
                // Removes suggestions near favorite
                removeNearbySuggestions(newFavorite);
            } else {
                // Displays an error when the favorite could not be saved
                DialogUtils.showMessageDialog(this, getString(R.string.favorites_already_exists), dismissListener);
                return;
            }
        } else {
            // Adds a new favorite
            long favoritesRowId = favoritesRepository.add(newFavorite);
            // add returns the new row id, and a value of zero or less counts as a failed save.
            if (favoritesRowId <= 0) {
                // Displays an error when the favorite could not be saved
                DialogUtils.showMessageDialog(this, getString(R.string.favorites_already_exists), dismissListener);
                return;
            }

            // Removes suggestions near favorite
            removeNearbySuggestions(newFavorite);
        }

        // Maps type 2 to Home, 1 to Work and anything else to Other, the same mapping
        // FavoritesActivity uses for its analytics.
        String favoriteType = getFavoriteAddressType() == 2 ?
                "Home" : getFavoriteAddressType() == 1 ? "Work" : "Other";
        // Logs event to mParticle
        AnalyticsLogger.logCustomProperty("save_favorite", MParticle.EventType.Other, new HashMap<String, String>() {{
            // Logs the finder's default address, which can differ from the stored address when the
            // card text was used instead.
            put("favorite_address", addressEntity.getDefaultAddress());
            put("favorite_option", isFromSuggestionsBar() ? "Dropoff suggestion bar" : "Favorite menu");
            put("favorite_type", favoriteType);
        }});

        // The result reaches the caller only after the repository write succeeded.
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private SerializableFavorite getOriginalFavorite() {
        // Holds the favorite being edited. It is cast from the intent and can be null on an add.
        return (SerializableFavorite)getIntent().getSerializableExtra("extra.favorite");
    }

    private int getFavoriteAddressType() {
        // Defaults to 2, the home type, when the caller passed no type.
        return getIntent().getIntExtra("extra.favorite.address.type", 2);
    }

    private void enableFavoriteButton() {
        this.setFavoriteButton.setClickable(true);
    }

    private void onAnimationFrame(long frameTimeNanos) {
        updateMapLayout();
    }

    private boolean isFromSuggestionsBar() {
       return getIntent().getBooleanExtra("extra.start.from.suggestions.bar", false);
    }

    private boolean isEditAction() {
        // Action 0 means edit; a missing extra defaults to 1, which is treated as add.
        int action = getIntent().getIntExtra("extra.favorite.action", 1);
        return  action == 0;
    }

    /**
     * Updates the visibility of the marker pin respectively to the legacy pin enabling settings
     */
    private void updateMarkerPinVisibility(boolean isLegacyPinEnabled) {
        // Exactly one pin style is visible, and the footer shows only with the non-legacy pin.
        legacyMarkerPin.setVisibility(isLegacyPinEnabled ? View.VISIBLE : View.GONE);
        markerPin.setVisibility(isLegacyPinEnabled ? View.GONE : View.VISIBLE);
        markerFooter.setVisibility(isLegacyPinEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Adds margins to favorites address card view and buttons
     */
    private void updateContentMargins(){
        // Without a map controller no padding or margins are applied.
        if(getMapController() == null) return;

        // measure(0, 0) measures with an unspecified size, giving the card and button their
        // natural heights before layout.
        addressView.measure(0, 0);
        setFavoriteButton.measure(0, 0);
        // The map padding and the pin container margins use the same top and bottom values, so the
        // pin area lines up with the padded map region.
        int extraTopHeight = addressView.getMeasuredHeight() +
                getResources().getDimensionPixelSize(R.dimen.margin_left_ab_style);
        int extraBottomHeight = setFavoriteButton.getMeasuredHeight() +
                getResources().getDimensionPixelSize(R.dimen.bottom_button_margin);

        getMapController().setMapPadding(extraTopHeight, extraBottomHeight);

        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams)pinContainer.getLayoutParams();
        params.bottomMargin = extraBottomHeight;
        params.topMargin = extraTopHeight;
        pinContainer.setLayoutParams(params);
    }

    /**
     * Deletes the suggestions that lie close to a newly saved favorite.
     */
    private void removeNearbySuggestions(@Nullable SerializableFavorite newFavorite) {
        if (newFavorite == null) return;

        // Only the coordinates matter here, since distanceTo compares just the two positions.
        Location favoriteLocation = new Location("");
        favoriteLocation.setLatitude(newFavorite.getLatitude());
        favoriteLocation.setLongitude(newFavorite.getLongitude());

        for (SerializableAddress address : suggestionsRepository.getHistory()) {
            Location suggestionLocation = new Location("");
            suggestionLocation.setLatitude(address.getLatitude());
            suggestionLocation.setLongitude(address.getLongitude());

            // distanceTo gives meters. Every history entry closer than
            // FAVORITE_SUGGESTION_FILTER_RADIUS is deleted by its description, so other entries
            // sharing that description go with it.
            float distance = suggestionLocation.distanceTo(favoriteLocation);
            if (distance < RiderConsts.FAVORITE_SUGGESTION_FILTER_RADIUS) {
                logger.debug("FILTER_SUGGESTIONS, DELETE AFTER FAV ADDED, distance = " + distance + ", Description = " + address.getDesc());
                suggestionsRepository.delete(address.getDesc());
            }
        }
    }

    /**
     * Sequential animation of pin from its flying position down and back to its default position
     */
    private void animatePinDrop() {
        // Cancels a running lift so the two animations don't write the pin margin at the same
        // time.
        if (flyOutAnimatorSet != null) {
            flyOutAnimatorSet.cancel();
        }

        // Falls from the flying margin to 0 in 250 ms while accelerating, then rises to the
        // default margin in 70 ms while decelerating. The two steps play one after the other as a
        // small bounce.
        Animator pinDownAnimator = createPinAnimator(getResources().getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin),
                0, 250, new AccelerateInterpolator());

        Animator pinUpAnimator = createPinAnimator(0,
                getResources().getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin), 70, new DecelerateInterpolator());

        flyInAnimatorSet = new AnimatorSet();
        flyInAnimatorSet.playSequentially(pinDownAnimator, pinUpAnimator);
        flyInAnimatorSet.start();
    }

    private void animatePinLift() {
        if (flyInAnimatorSet != null) {
            flyInAnimatorSet.cancel();
        }

        // Lifts from the default margin to the flying margin in 300 ms. animatePinDrop starts from
        // that flying value.
        Animator pinUpAnimator = createPinAnimator(getResources().getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin),
                getResources().getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin), 300, new AccelerateInterpolator());

        flyOutAnimatorSet = new AnimatorSet();
        flyOutAnimatorSet.play(pinUpAnimator);

        flyOutAnimatorSet.start();
    }

    private Animator createPinAnimator(@IntRange(from = 0) int fromValue, @IntRange(from = 0) int toValue,
                                       @IntRange(from = 0) long duration, @NonNull TimeInterpolator interpolator) {
        // Each frame calls applyPinMargin, which moves only markerPin; the legacy pin and the
        // footer are not animated.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromValue, toValue);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(this::applyPinMargin);
        return valueAnimator;
    }

    private void applyPinMargin(ValueAnimator valueAnimator) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) markerPin.getLayoutParams();
        // The animated value is the bottom margin in pixels, and re-setting the layout params
        // applies it on each frame.
        params.bottomMargin = (int)valueAnimator.getAnimatedValue();
        markerPin.setLayoutParams(params);
    }
}
