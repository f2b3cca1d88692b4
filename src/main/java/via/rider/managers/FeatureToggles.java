package via.rider.managers;

import android.content.Context;

import smart.detroit.R;

/**
 * Features of this build that are switched on or off. Outside services (AppsFlyer, Leanplum,
 * Firebase) are off: this build reports to none of them.
 */
public final class FeatureToggles {

    public static final FeatureToggles INSTANCE = new FeatureToggles();

    /** Whether the profile entered at sign-up is also saved on the device. */
    public static final Toggle profileSave = new Toggle(true);

    /** Whether a profile changed on the server is copied into the local profile. */
    public static final Toggle PROFILE_SYNC = new Toggle(true);

    /** Whether payment rows show: the account's payment method, past rides' payment breakdown. */
    public static final Toggle ProposalsUiFlag = new Toggle(true);

    public static final SignUpOptions signUpOptions = new SignUpOptions();

    public static final KeyboardScroll keyboardScroll = new KeyboardScroll();

    public static final RideCreditToggles rideCreditToggles = new RideCreditToggles();

    public static final GoToReferFriendsToggle goToReferFriendsToggle = new GoToReferFriendsToggle();

    public static final ReassigningPin reassigningPin = new ReassigningPin();

    private FeatureToggles() {
    }

    public boolean isAppsFlyerEnabled() {
        return false;
    }

    public boolean isLeanplumEnabled() {
        return false;
    }

    public boolean isFirebaseEnabled() {
        return false;
    }

    /** A feature that is on or off. */
    public static final class Toggle {

        private final boolean mEnabled;

        private Toggle(boolean enabled) {
            mEnabled = enabled;
        }

        public boolean isEnabled() {
            return mEnabled;
        }
    }

    /** Options of the sign-up form. */
    public static final class SignUpOptions {

        private SignUpOptions() {
        }

        /** When on, the rider sets no password (a random one is sent). */
        public boolean isPasswordlessSignUp() {
            return false;
        }

        /** Whether the form offers the email-subscription checkbox. */
        public boolean isSubscribeEmailEnabled() {
            return true;
        }

        /** Whether that checkbox starts checked. */
        public boolean isSubscribeEmailChecked() {
            return false;
        }

        /** When on, the checkbox reads "do not subscribe" and checking it opts out. */
        public boolean isSubscribeEmailOptedOut() {
            return false;
        }
    }

    /** Scrolling the form when the keyboard opens. */
    public static final class KeyboardScroll {

        private KeyboardScroll() {
        }

        public boolean isSupported() {
            return true;
        }
    }

    /** What the ride credit screen offers. This build sells no ride passes. */
    public static final class RideCreditToggles {

        private RideCreditToggles() {
        }

        /** Whether a "coming soon" note shows where there are no offers. */
        public boolean isComingSoonEnabled() {
            return false;
        }

        /** Whether a balance without offers shows the plain balance and the promo code button. */
        public boolean isNoOptionsEnabled() {
            return true;
        }

        /** Whether the screen leads to the ride passes. */
        public boolean isViaPassEnabled() {
            return false;
        }

        /** Whether the screen offers to invite friends. */
        public boolean isVisible(Context context) {
            return true;
        }
    }

    /** The pin shown while the ride's driver is reassigned. */
    public static final class ReassigningPin {

        private ReassigningPin() {
        }

        public int getDrawableRes() {
            return R.drawable.ic_pickup_pin;
        }
    }

    /** The entry that invites friends to the service. */
    public static final class GoToReferFriendsToggle {

        private GoToReferFriendsToggle() {
        }

        public int getIcon() {
            return R.drawable.ic_refer_friends;
        }
    }
}
