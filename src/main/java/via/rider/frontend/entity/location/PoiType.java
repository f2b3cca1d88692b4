/*
 * Defines the kinds of points of interest, each with four drawable resources: map marker, marker
 * background, popup icon and large icon. The constructor also measures the marker drawable once,
 * so getIconWidth and getIconHeight return pixel sizes without loading it again. safeParseInt
 * turns a stored ordinal back into a type.
 */
package via.rider.frontend.entity.location;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.core.content.res.ResourcesCompat;

import smart.detroit.R;

import via.rider.ViaRiderApplication;

public enum PoiType {
    BUS_STATION(R.drawable.ic_bus_station_marker, R.drawable.ic_bus_station_marker_bg, R.drawable.ic_bus_station_popup_icon, R.drawable.ic_bus_station_poi_big),
    BUSINESS_STATION(R.drawable.ic_business_station_marker, R.drawable.ic_business_station_marker_bg, R.drawable.ic_business_station_popup, R.drawable.ic_business_station_poi_big),
    METRO_STATION(R.drawable.ic_metro_station_marker, R.drawable.ic_metro_station_marker_bg, R.drawable.ic_metro_station_popup, R.drawable.ic_metro_station_poi_big),
    GENERAL(R.drawable.ic_general_poi_marker, R.drawable.ic_general_poi_marker_bg, R.drawable.ic_general_poi_popup, R.drawable.ic_general_poi_big),
    OFFICE(R.drawable.ic_office_marker, R.drawable.ic_office_marker_bg, R.drawable.ic_office_popup, R.drawable.ic_office_poi_big),
    SHOPPING(R.drawable.ic_shopping_marker, R.drawable.ic_shopping_marker_bg, R.drawable.ic_shopping_popup, R.drawable.ic_shopping_poi_big),
    RESTAURANT(R.drawable.ic_restaurant_marker, R.drawable.ic_restaurant_marker_bg, R.drawable.ic_restaurant_popup, R.drawable.ic_restaurant_poi_big),
    PARKING(R.drawable.ic_parking_marker, R.drawable.ic_parking_marker_bg, R.drawable.ic_parking_popup, R.drawable.ic_parking_poi_big),
    AUTONOMOUS_VEHICLE(R.drawable.ic_av_marker, R.drawable.ic_av_bg, R.drawable.ic_av_popup, R.drawable.ic_av_poi_big);

    private int iconResId;
    /**
     * Boxed so that the getter can return null; every constant here passes a value.
     */
    private Integer iconBgResId;
    private int popupIconResId;
    private final int poiIconResIdBig;

    private int drawableWidth;
    private int drawableHeight;

    PoiType(@DrawableRes int icon, @DrawableRes Integer iconBgResId, @DrawableRes int popupIconResId, @DrawableRes int poiIconResIdBig) {
        this.iconResId = icon;
        this.iconBgResId = iconBgResId;
        this.popupIconResId = popupIconResId;
        this.poiIconResIdBig = poiIconResIdBig;

        // Enum constructors run once, when the class is first initialised. If the application
        // instance does not exist yet or the drawable cannot be loaded, width and height stay 0.
        if (ViaRiderApplication.getInstance() != null) {
            Drawable iconDrawable = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), icon, ViaRiderApplication.getInstance().getTheme());

            if (iconDrawable != null) {
                // Intrinsic sizes are in pixels for the current density, and they are -1 for
                // drawables that have no intrinsic size.
                this.drawableWidth = iconDrawable.getIntrinsicWidth();
                this.drawableHeight = iconDrawable.getIntrinsicHeight();
            }
        }
    }

    /**
     * Returns the type with ordinal i without throwing. If i is invalid value, should return default value - GENERAL
     */
    public static PoiType safeParseInt(int i) {
        // For example, 0 gives BUS_STATION and 8 gives AUTONOMOUS_VEHICLE, while 9 or -1 fall
        // through to GENERAL. Ordinals follow declaration order, so reordering or inserting
        // constants changes what stored numbers map to.
        if (i >= 0 && i < values().length) {
            return values()[i];
        }

        return GENERAL;
    }

    @Nullable
    public Integer getIconBgResId() {
        return iconBgResId;
    }

    @Px
    public int getIconHeight() {
        return drawableHeight;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }

    @Px
    public int getIconWidth() {
        return drawableWidth;
    }

    @DrawableRes
    public int getPoiIconResIdBig() {
        return poiIconResIdBig;
    }

    @DrawableRes
    public int getPopupIconResId() {
        return popupIconResId;
    }
}
