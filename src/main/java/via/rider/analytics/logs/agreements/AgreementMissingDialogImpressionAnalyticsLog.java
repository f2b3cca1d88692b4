/*
 * Records that the missing-agreements dialog was shown, with the screen's analytics name and the
 * agreements source string as given.
 */
package via.rider.analytics.logs.agreements;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.tracking.logs.AnalyticsLog;

/** The dialog about required agreements left unchecked was shown. */
public class AgreementMissingDialogImpressionAnalyticsLog extends AnalyticsLog {

    public AgreementMissingDialogImpressionAnalyticsLog(AccessFromScreenEnum accessFromScreen, String agreementsSource) {
        // Because getValue() is called at construction, a null screen throws here.
        put("access_from_screen", accessFromScreen.getValue());
        put("agreements_source", agreementsSource);
    }

    @Override
    public String getName() {
        return "agreement_missing_dialog_impression";
    }
}
