package via.rider.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

/** The phone number sign-in screen's base: its preparation step and its SSO section. */
public abstract class BasePhoneLoginActivity extends BaseAuthActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepareActivity(savedInstanceState);
    }

    /** Runs once the screen's layout is set, before the screen builds its own views. */
    public void onPrepareActivity(@Nullable Bundle savedInstanceState) {
    }

    protected void setSsoViewsVisible(boolean visible) {
        setupWebSso(visible);
    }
}
