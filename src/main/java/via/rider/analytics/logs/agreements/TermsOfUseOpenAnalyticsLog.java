/*
 * Terms of use open event; the base constructor puts the entry point as entry_point.
 */
package via.rider.analytics.logs.agreements;

public class TermsOfUseOpenAnalyticsLog extends BaseLegalAgreementsAnalyticsLog {

    public TermsOfUseOpenAnalyticsLog(EntryPoint entryPoint) {
        super(entryPoint);
    }

    @Override
    public String getName() {
        return "terms_of_use_open";
    }
}
