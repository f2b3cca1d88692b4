package via.rider.analytics.logs.agreements;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.rider.configurations.AgreementItem;
import via.rider.tracking.logs.AnalyticsLog;

/** The rider opened an agreement's details page; callers log it only for an agreement with details. */
public class AgreementInfoClickAnalyticsLog extends AnalyticsLog {

    public AgreementInfoClickAnalyticsLog(AccessFromScreenEnum accessFromScreen, AgreementItem agreement) {
        put("access_from_screen", accessFromScreen.getValue());
        put("agreement", agreement.getAgreementDetails().getTitle());
    }

    @Override
    public String getName() {
        return "agreement_info_click";
    }
}
