package via.rider.model.viewModel.agreements;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.rider.configurations.AgreementItem;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The legal agreements of the sign-up screen (from the rider configuration) and which of them
 * the rider has checked.
 */
public class AgreementsViewModel extends ViewModel {

    /** The agreements come from the rider configuration (analytics' "agreements source"). */
    private static final String SOURCE = "rider_configuration";

    private final SignUpConfigurations mConfigurations =
            RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance()).getSignUpConfigurations();
    private final Set<AgreementItem> mChecked = new HashSet<>();

    public boolean hasAgreements() {
        return !getAgreements().isEmpty();
    }

    /** Never null. */
    public List<AgreementItem> getAgreements() {
        return mConfigurations.getAgreements() != null ? mConfigurations.getAgreements() : Collections.emptyList();
    }

    public void setAgreementChecked(AgreementItem agreement, boolean isChecked) {
        if (isChecked) {
            mChecked.add(agreement);
        } else {
            mChecked.remove(agreement);
        }
    }

    /** The ids of the checked agreements, in list order, as the sign-up request sends them. */
    public List<String> getAcceptedAgreements() {
        List<String> accepted = new ArrayList<>();
        for (AgreementItem agreement : getAgreements()) {
            if (mChecked.contains(agreement)) {
                accepted.add(agreement.getId());
            }
        }
        return accepted;
    }

    /** The required agreements the rider has not checked. */
    public List<AgreementItem> getUncheckedAgreements() {
        List<AgreementItem> unchecked = new ArrayList<>();
        for (AgreementItem agreement : getAgreements()) {
            if (agreement.isRequired() && !mChecked.contains(agreement)) {
                unchecked.add(agreement);
            }
        }
        return unchecked;
    }

    /** The configured text for unchecked agreements, or null. */
    public String getErrorMessage() {
        return mConfigurations.getAgreementsErrorMessage();
    }

    public String getAgreementsSource() {
        return SOURCE;
    }
}
