package via.rider.frontend.entity.auth;

import java.io.Serializable;

/** The signed-in rider's credentials: rider id and auth token, as the backend gives them. */
public class WhoAmI implements Serializable {

    private Long id;
    private String authToken;
    private String accountType;

    private WhoAmI() {
    }

    public WhoAmI(Long id, String authToken) {
        this.id = id;
        this.authToken = authToken;
    }

    public Long getId() {
        return id;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAccountType() {
        return accountType;
    }
}
