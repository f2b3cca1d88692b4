package via.rider.managers;

import smart.detroit.R;

/** The illustrations the app's theme gives its screens. */
public enum ThemeImagesManager {
    EMPTY_INBOX(R.drawable.il_empty_inbox);

    private final int resId;

    ThemeImagesManager(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
