package via.rider.frontend.entity.rider.configurations;

import java.util.List;

import via.rider.frontend.entity.rider.DisabledAccountFields;

/** The sign-up rules for riders coming from one outside account service. */
public class Integration {

    private List<DisabledAccountFields> disabledAccountFields;
    private List<HiddenAccountFields> hiddenAccountFields;

    public List<DisabledAccountFields> getDisabledAccountFields() {
        return disabledAccountFields;
    }

    public List<HiddenAccountFields> getHiddenAccountFields() {
        return hiddenAccountFields;
    }
}
