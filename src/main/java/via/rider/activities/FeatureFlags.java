package via.rider.activities;

/** Features of the ride screens that this build switches on. */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Whether rides show their driver (the details of a past ride among them). */
    public static boolean showDriverInfoInWaitForRide() {
        return true;
    }

    /** Whether "report an issue" offers the backend's support actions; else it opens the support e-mail. */
    public static boolean showAdditionalSupportOptions() {
        return true;
    }
}
