/*
 * Privacy policy open event; its only parameter, entry_point, is put by the base constructor.
 */
package via.rider.analytics.logs.agreements;

public class PrivacyPolicyOpenAnalyticsLog extends BaseLegalAgreementsAnalyticsLog {

    public PrivacyPolicyOpenAnalyticsLog(EntryPoint entryPoint) {
        super(entryPoint);
    }

    @Override
    public String getName() {
        return "privacy_policy_open";
    }
}
