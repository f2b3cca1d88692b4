package via.rider.frontend.entity.intermodal;

import java.io.Serializable;

/** A trip of several legs: the title the ride's top banner shows. */
public class InterModalData implements Serializable {

    private String title;

    public String getTitle() {
        return title;
    }
}
