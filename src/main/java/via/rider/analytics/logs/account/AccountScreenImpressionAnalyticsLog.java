package via.rider.analytics.logs.account;

import via.rider.tracking.logs.AnalyticsLog;

/** The account screen was shown: where it was opened from and the account's services. */
public class AccountScreenImpressionAnalyticsLog extends AnalyticsLog {

    public AccountScreenImpressionAnalyticsLog(String accessFrom, String subServices) {
        put("access_from", accessFrom);
        put("sub_services", subServices);
    }

    @Override
    public String getName() {
        return "account_screen_impression";
    }
}
