package via.rider.frontend.entity.support.enums.icons;

import androidx.annotation.DrawableRes;

import smart.detroit.R;

/** The mark a support action's screen shows once the backend ran the action. */
public enum SupportActionResponseIcon {
    REVIEWING(R.drawable.ic_support_reviewing);

    @DrawableRes
    private final int iconResId;

    SupportActionResponseIcon(@DrawableRes int iconResId) {
        this.iconResId = iconResId;
    }

    @DrawableRes
    public int getIconResId() {
        return iconResId;
    }
}
