package via.rider.frontend.entity.history;

import java.io.Serializable;

/** A place a past ride started or ended at, as the backend describes it (e.g. "1 Main St"). */
public class HistoryAddress implements Serializable {

    private String description;

    public String getDescription() {
        return description;
    }
}
