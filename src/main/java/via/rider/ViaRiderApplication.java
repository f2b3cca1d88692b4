package via.rider;

import android.app.Application;

import org.greenrobot.eventbus.EventBus;

import via.rider.repository.RiderConfigurationRepository;

public class ViaRiderApplication extends Application {

    private static ViaRiderApplication sInstance;

    private final TestModeManager mTestModeManager = new TestModeManager();
    private final VerifiedPhoneStore mVerifiedPhoneStore = new VerifiedPhoneStore();
    private final SessionStore mSessionStore = new SessionStore();
    private final AppComponent mAppComponent = new AppComponent();
    private boolean mLoginFlowCancelled;

    public static ViaRiderApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /** Set when the rider leaves the welcome screen with back, so the flow is known to be abandoned. */
    public void setLoginFlowCancelled(boolean loginFlowCancelled) {
        mLoginFlowCancelled = loginFlowCancelled;
    }

    public TestModeManager getTestModeManager() {
        return mTestModeManager;
    }

    public VerifiedPhoneStore getVerifiedPhoneStore() {
        return mVerifiedPhoneStore;
    }

    public RiderConfigurationRepository getConfigurationRepository() {
        return RiderConfigurationRepository.getInstance(this);
    }

    public SessionStore getSessionStore() {
        return mSessionStore;
    }

    /** Where the app posts what changed (e.g. the account after it loads). */
    public EventBus getEventBus() {
        return EventBus.getDefault();
    }

    public AppComponent getAppComponent() {
        return mAppComponent;
    }

    /** The app-wide services a screen may ask to be made ready. */
    public static final class AppComponent {

        /**
         * Analytics here is the app's log (AnalyticsLogger, AnalyticsTracker), which needs no
         * set-up; the call stays so that screens keep asking for analytics before they log.
         */
        public void initAnalytics() {
        }
    }
}
