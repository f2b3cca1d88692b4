package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import smart.detroit.R;
import via.rider.interfaces.AddressInputView;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;

/**
 * The card of the favorite screen: the favorite's name (fixed for Home and Work) and its address,
 * which a tap on it searches.
 */
public class FavoritesAddressView extends LinearLayout implements AddressInputView {

    private final EditText nameInput;
    private final View addressCard;
    private final TextView addressText;
    private final View clearAddressButton;

    public FavoritesAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_favorites_address, this);
        nameInput = findViewById(R.id.etFavoriteName);
        addressCard = findViewById(R.id.pu_do_card_view);
        addressText = findViewById(R.id.tvFavoriteAddress);
        clearAddressButton = findViewById(R.id.ivClearFavoriteAddress);
        clearAddressButton.setOnClickListener(v -> setAddress(""));
    }

    /** Home (2) and Work (1) carry their own name; a custom favorite (0) is named by the rider. */
    public void setup(int type, boolean legacyPinEnabled) {
        if (type != 0) {
            nameInput.setText(type == 2 ? R.string.favorites_home : R.string.favorites_work);
            nameInput.setEnabled(false);
        }
    }

    public void setOnSearchFavoriteAddressClickListener(OnClickListener listener) {
        addressCard.setOnClickListener(listener);
    }

    public void setEditInfo(SerializableFavorite favorite) {
        nameInput.setText(favorite.getName());
        setAddress(favorite.getDesc());
    }

    public void setAddress(String address) {
        addressText.setText(address);
    }

    public String getAddressInput() {
        return addressText.getText().toString();
    }

    public String getFavoriteName() {
        return nameInput.getText().toString().trim();
    }

    public String getFavoriteAddress() {
        return getAddressInput();
    }

    public void requestNameFocus() {
        nameInput.requestFocus();
    }

    public void setClearAddressVisibility(int visibility) {
        clearAddressButton.setVisibility(visibility);
    }

    /** The address can be searched while the card follows the map, not while the map is moved to a found one. */
    @Override
    public void setMapState(boolean isMapState, AddressType addressType) {
        addressCard.setEnabled(isMapState);
    }

    @Override
    public View getAddressView() {
        return addressText;
    }
}
