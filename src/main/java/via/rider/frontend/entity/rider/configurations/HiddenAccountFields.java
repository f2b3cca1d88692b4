package via.rider.frontend.entity.rider.configurations;

import java.io.Serializable;

/** An account field the screens don't show ("first_name", "last_name", "phone", "email", "password"). */
public class HiddenAccountFields implements Serializable {

    private String key;

    public String getKey() {
        return key;
    }
}
