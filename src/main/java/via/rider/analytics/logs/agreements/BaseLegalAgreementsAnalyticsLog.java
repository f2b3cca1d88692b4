package via.rider.analytics.logs.agreements;

import via.rider.tracking.logs.AnalyticsLog;

/** A legal page (terms of use, privacy policy) opened from somewhere in the app. */
public abstract class BaseLegalAgreementsAnalyticsLog extends AnalyticsLog {

    /** Where the legal page was opened from. */
    public enum EntryPoint {
        SignUp
    }

    protected BaseLegalAgreementsAnalyticsLog(EntryPoint entryPoint) {
        put("entry_point", entryPoint);
    }
}
