package via.rider.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows an image from the web in a view, with a placeholder while it loads or when there is none. */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(String url, int placeholderResId, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(placeholderResId);
        } else {
            Glide.with(view).load(url).placeholder(placeholderResId).error(placeholderResId).into(view);
        }
    }
}
