/*
 * Lists the home, work and custom favorites and sends adds and edits to
 * FavoritePickupDropoffActivity. The adapter is rebuilt from the repository on each onResume. Taps
 * and adapter callbacks open the picker with action and type extras under request code 5, and
 * onActivityResult merges the returned favorite into the adapter. Removal asks for confirmation,
 * deletes from the repository and then from the adapter.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smart.detroit.R;

import via.rider.adapters.FavoritesAdapter;
import via.rider.data.account.AccountStore;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.DialogUtils;

/**
 * Activity that handles Favorite addresses screen,
 * shows user current set favorite address like Home, Work and additional custom addresses.
 * Handles custom favorite selection, remove and set a new one.
 */
public class FavoritesActivity extends BaseToolbarActivity implements FavoritesAdapter.Listener {

    private static final ViaLogger logger = ViaLogger.getLogger(FavoritesActivity.class);

    private ListView favoritesList;
    private FavoritesAdapter adapter;
    private View addButton;
    // Used for getting favorite addresses list initial items.
    private FavoritesAddressRepository favoritesRepository;

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.favorites_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a toolbar the add button gets no listener, so new favorites can then only come
        // from list rows.
        if (null != toolbarView) {
            addButton = toolbarView.findViewById(R.id.toolbar_add_favorite);
            addButton.setOnClickListener(view -> onAddFavoriteClicked(view));
        }

        favoritesList = findViewById(R.id.custom_favorites_list);
        favoritesRepository = AccountStore.getInstance().getFavoritesRepository();
    }

    private void onAddFavoriteClicked(View view) {
        // Opens the picker as an add (action 1) of a custom favorite (type 0). With no favorite
        // passed, the map starts at the last known location.
        openFavoriteActivity(0, 1, null);
    }

    private FavoritesAdapter createAdapter() {
        List<SerializableFavorite> favoriteList = new ArrayList<SerializableFavorite>();
        // The list always starts with the home slot and then the work slot, followed by the custom
        // favorites. A slot with an empty name is treated as unset when tapped.
        favoriteList.add(favoritesRepository.getHomeFavorite());
        favoriteList.add(favoritesRepository.getWorkFavorite());
        favoriteList.addAll(favoritesRepository.getCustomFavorites(false));

        adapter = new FavoritesAdapter(this, favoriteList, AccountStore.getInstance().getFeatureFlags().isLegacyPinEnabled());
        adapter.setListener(this);
        return adapter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, so the adapter updated there is then
        // replaced by one rebuilt from the repository, which already holds the saved change.
        adapter = createAdapter();
        favoritesList.setAdapter(adapter);
        favoritesList.setOnItemClickListener((parent, view, position, id) -> onFavoriteItemClick(parent, view, position, id));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5 matches the one used in openFavoriteActivity.
        if(requestCode == 5) {
            if(null == adapter) {
                adapter = createAdapter();
            }
            if(resultCode == Activity.RESULT_OK) {
                SerializableFavorite newFavorite = (SerializableFavorite) data.getSerializableExtra("result.favorite.extra");
                SerializableFavorite originalFavorite = (SerializableFavorite) data.getSerializableExtra("result.original.favorite.extra");
                // An original favorite means an edit: the new entry is added and the old one
                // removed by name. Only plain additions log the addfavorite event.
                if (null != originalFavorite) {
                    adapter.add(newFavorite);
                    adapter.removeByName(originalFavorite.getName());
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("favorite_option", "Favorite menu");
                    int favoriteType = newFavorite.getType();
                    map.put("favorite_type", favoriteType == 2 ?
                            "Home" : favoriteType == 1 ? "Work" : "Other");
                    AnalyticsLogger.logCustomProperty("addfavorite", MParticle.EventType.Other, map);
                    adapter.add(newFavorite);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void removeFavorite(final SerializableFavorite favorite, DialogInterface dialog, int which) {
        // The adapter changes only when the repository reports the deletion succeeded.
        if(favoritesRepository.deleteFavorite(favorite.getName())) {
            if (null == adapter) {
                adapter = createAdapter();
            }
            adapter.removeByName(favorite.getName());
            logger.info("Remove favorite");
        }
    }

    private void onFavoriteItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Based on favorite address location type, starts activity for result
        SerializableFavorite selectedFavorite = adapter.getItem(position);
        // Only work (1) and home (2) rows are handled here; a tap on any other type does nothing
        // in this method.
        switch (selectedFavorite.getType()) {
            case 1:
                // In case name is empty a new location is set, otherwise the existing one is edited
                boolean isWorkAddressEditable = !TextUtils.isEmpty(selectedFavorite.getName());
                openFavoriteActivity(1, isWorkAddressEditable ? 0 : 1, selectedFavorite);
                break;
            case 2:
                // In case name is empty a new location is set, otherwise the existing one is edited
                boolean isHomeAddressEditable = !TextUtils.isEmpty(selectedFavorite.getName());
                openFavoriteActivity(2, isHomeAddressEditable ? 0 : 1, selectedFavorite);
                break;
        }
    }

    private void openFavoriteActivity(int addressType, int actionType, SerializableFavorite favoriteInformation) {
        Intent intent = new Intent(FavoritesActivity.this, FavoritePickupDropoffActivity.class);
        intent.putExtra("extra.favorite.action", actionType);
        intent.putExtra("extra.favorite.address.type", addressType);
        if (null != favoriteInformation) {
            intent.putExtra("extra.favorite", favoriteInformation);
            // A coordinate of exactly 0 counts as unset and is replaced by the last known
            // location. Latitude and longitude are checked separately.
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", (favoriteInformation.getLatitude() == 0) ? ViaBaseActivity.getLastKnownLocation().getLat() : favoriteInformation.getLatitude());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", (favoriteInformation.getLongitude() == 0) ? ViaBaseActivity.getLastKnownLocation().getLng() : favoriteInformation.getLongitude());
        } else {
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", ViaBaseActivity.getLastKnownLocation().getLat());
            intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", ViaBaseActivity.getLastKnownLocation().getLng());
        }
        // Request code 5 is the one onActivityResult checks for.
        startActivityForResultWithAnimation(intent, 5, R.anim.start_activity_slide_up, R.anim.activity_hold);
    }

    @Override
    public void onFavoriteSelected(SerializableFavorite favorite) {
        // Based on favorite address location type, starts activity for result
        boolean isAddressEditable = !TextUtils.isEmpty(favorite.getName());
        openFavoriteActivity(favorite.getType(), isAddressEditable ? 0 : 1, favorite);
    }

    @Override
    public void onRemoveFavorite(final SerializableFavorite favorite) {
        // The favorite's name fills the placeholder in the localized confirmation text.
        String confirmationMessage = String.format(getString(R.string.favorite_remove_confirmation_message), favorite.getName());
        // Confirm runs removeFavorite, while cancel has no listener and just closes the dialog.
        DialogUtils.showConfirmDialog(this, confirmationMessage,
                getString(R.string.confirm),
                (dialog, which) -> removeFavorite(favorite, dialog, which),
                getString(R.string.cancel),
                null, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle item selections
        switch (item.getItemId()) {
            // The back arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
