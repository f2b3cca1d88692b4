package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;

/** A ride's time as shown: a prefix (e.g. "Pickup") and its window, in seconds. */
public class DisplayTime implements Serializable {

    private String prefix;
    private Long startTs;
    private Long endTs;

    private DisplayTime() {
    }

    public DisplayTime(String prefix, Long startTs, Long endTs) {
        this.prefix = prefix;
        this.startTs = startTs;
        this.endTs = endTs;
    }

    public String getPrefix() {
        return prefix;
    }

    public Long getStartTs() {
        return startTs;
    }

    public Long getEndTs() {
        return endTs;
    }
}
