package via.rider.util;

import android.content.ContentResolver;
import android.content.Context;

import androidx.annotation.DrawableRes;

public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /** The address (an android.resource:// URI) of the app's default photo, to stand for a picked image. */
    public static String getDefaultImage(Context context, @DrawableRes int defaultPhotoResId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + defaultPhotoResId;
    }
}
