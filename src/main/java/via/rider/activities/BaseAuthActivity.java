package via.rider.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import smart.detroit.R;
import via.rider.infra.utils.ObjectUtils;

/**
 * A sign-in screen: it checks Google Play services when it starts, offers Smart Lock on the e-mail
 * field and shows the web sign-in (SSO) option where it is offered.
 */
public abstract class BaseAuthActivity extends BaseToolbarActivity {

    /** The web sign-in (SSO) option. */
    protected View extraLoginContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extraLoginContainer = findViewById(R.id.extraLoginContainer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectApiClient();
    }

    /** How riders sign up: "otp" (a code sent to the phone) or "email_password". */
    protected String getSignUpType() {
        return ObjectUtils.resolveOrElse(() -> configurationRepository.getSignUpConfigurations().getSignUpType(),
                "email_password");
    }

    /**
     * While the field is empty Smart Lock offers the saved e-mail on focus instead of the
     * keyboard; showKeyboard brings the keyboard back.
     */
    protected void toggleCredentialHint(boolean showKeyboard, EditText field) {
        field.setShowSoftInputOnFocus(showKeyboard);
    }

    protected void setupWebSso(boolean showWebSso) {
        if (extraLoginContainer != null) {
            extraLoginContainer.setVisibility(showWebSso ? View.VISIBLE : View.GONE);
        }
    }
}
