/*
 * Records the account-valid event with its screen source string and the flow step it came from;
 * the entry point goes in as the enum constant, not as a string.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.logs.AnalyticsLog;

/** The backend accepted the new account's details. */
public class AccountValidImpressionAnalyticsLog extends AnalyticsLog {

    public AccountValidImpressionAnalyticsLog(String screenSource, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        put("screen_source", screenSource);
        put("entry_point", entryPoint);
    }

    @Override
    public String getName() {
        return "account_valid_impression";
    }
}
