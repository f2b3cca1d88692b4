package via.rider.model;

import java.io.Serializable;

/** Which help hints a rider has already seen, kept per rider id. */
public class SerializableUserHelpInfo implements Serializable {

    private Long riderId;
    private boolean waiveSurchargeThresholdShown;

    /** For Jackson. */
    private SerializableUserHelpInfo() {
    }

    public SerializableUserHelpInfo(Long riderId) {
        this.riderId = riderId;
    }

    public Long getRiderId() {
        return riderId;
    }

    public void setWaiveSurchargeThresholdShown(boolean waiveSurchargeThresholdShown) {
        this.waiveSurchargeThresholdShown = waiveSurchargeThresholdShown;
    }
}
