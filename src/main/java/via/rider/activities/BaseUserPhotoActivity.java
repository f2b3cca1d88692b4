package via.rider.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import smart.detroit.R;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.util.DialogUtils;

/**
 * A form with the rider's photo: tapping the logo picks an image, which then shows instead of the
 * logo and goes on with the screen's intent ("selected_image"). When it starts it offers the
 * Smart Lock credential, to fill the form.
 */
public abstract class BaseUserPhotoActivity extends BaseToolbarActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseUserPhotoActivity.class);
    private static final int REQUEST_PICK_PHOTO = 4002;
    private static final String EXTRA_SELECTED_IMAGE = "selected_image";

    /** The photo that stands for the rider until one is picked. */
    protected final int defaultUserPhoto = R.drawable.ic_default_user_photo;
    /** The picked photo. */
    protected ImageView logoImage;
    /** Picks the rider's photo. */
    protected final View.OnClickListener logoClickListener = v -> startActivityForResult(
            new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);

    @Override
    protected void onStart() {
        super.onStart();
        connectApiClient();
    }

    /** Finds the photo view, shows the picked photo if any, and asks Smart Lock for a credential. */
    protected void initBaseViews(@Nullable Bundle savedInstanceState) {
        logoImage = findViewById(R.id.ivLogo);
        logoImage.setOnClickListener(logoClickListener);
        String selectedImage = getIntent().getStringExtra(EXTRA_SELECTED_IMAGE);
        if (selectedImage != null) {
            logoImage.setImageURI(Uri.parse(selectedImage));
        }
        setLogoVisible(selectedImage != null);
        requestCredentials();
    }

    /** Whether the picked photo shows (else the default logo does). */
    protected void setLogoVisible(boolean isLogoVisible) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            getIntent().putExtra(EXTRA_SELECTED_IMAGE, data.getData().toString());
            logoImage.setImageURI(data.getData());
            setLogoVisible(true);
        }
    }

    /** True while no photo is picked. */
    protected boolean isFormEmpty() {
        return getIntent().getStringExtra(EXTRA_SELECTED_IMAGE) == null;
    }

    protected void setFieldsFocusable(boolean focusable, EditText... fields) {
        for (EditText field : fields) {
            field.setFocusable(focusable);
            field.setFocusableInTouchMode(focusable);
        }
    }

    /** A field (or a row) the rider can't change: tapping it tells why. */
    protected void setFieldExplanation(View field, String explanation) {
        field.setFocusable(false);
        field.setFocusableInTouchMode(false);
        field.setOnClickListener(v -> DialogUtils.showMessageDialog(this, explanation, null));
    }

    protected void fadeIn(View view) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        view.startAnimation(animation);
    }

    protected void requestFocusDelayed(View view, int delayMillis) {
        view.postDelayed(view::requestFocus, delayMillis);
    }

    protected void showSoftKeyboard() {
        KeyboardUtils.showKeyboard(this);
    }

    /** Hears every error of the form's requests before the form does: it logs them. */
    protected ErrorListener getRequestErrorHandler() {
        return error -> LOGGER.warning(getAnalyticsName() + " request failed: " + error.getMessage());
    }
}
