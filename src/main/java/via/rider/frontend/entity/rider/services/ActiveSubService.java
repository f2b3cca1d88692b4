package via.rider.frontend.entity.rider.services;

import java.io.Serializable;

/** A service of the operator that the rider's account can use (e.g. on-demand or scheduled rides). */
public class ActiveSubService implements Serializable {

    private String name;
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
