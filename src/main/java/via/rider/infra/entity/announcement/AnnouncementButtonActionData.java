package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** What an announcement's button acts on: the scheduled ride it cancels. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnouncementButtonActionData implements Serializable {

    private Long prescheduledRideId;

    public Long getPrescheduledRideId() {
        return prescheduledRideId;
    }
}
