package via.rider.model.viewModel.agreements;

import android.webkit.URLUtil;

import via.rider.frontend.entity.rider.configurations.AgreementItem;

/** Tells whether an agreement has a page that can be opened. */
public final class AgreementUrlValidator {

    private AgreementUrlValidator() {
    }

    /** True when the agreement's details carry an http or https address. */
    public static boolean isValid(AgreementItem agreement) {
        return agreement != null
                && agreement.getAgreementDetails() != null
                && URLUtil.isNetworkUrl(agreement.getAgreementDetails().getUrl());
    }
}
