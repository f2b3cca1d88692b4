package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** The outside account (e.g. "IDM_GOOGLE") a new rider signs up with, as the backend named it. */
public class ExternalLoginDetails implements Serializable {

    private String accountServiceName;
    private String externalId;

    public String getAccountServiceName() {
        return accountServiceName;
    }
}
