/*
 * Ties each support action picture to a drawable resource id, fixed per constant when it is built
 * and read back through getIconResId.
 */
package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;

import smart.detroit.R;

/** The picture of a support action's screen. */
public enum SupportActionBigIcon {
    ACCIDENT(R.drawable.ic_support_accident),
    PHONE(R.drawable.ic_support_phone),
    CHARGE(R.drawable.ic_support_charge),
    EMAIL(R.drawable.ic_support_email);

    /**
     * The value is a drawable resource id, not a colour or a string id.
     */
    @DrawableRes
    private final int iconResId;

    SupportActionBigIcon(@DrawableRes int iconResId) {
        this.iconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }
}
