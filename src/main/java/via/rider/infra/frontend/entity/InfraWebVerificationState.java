package via.rider.infra.frontend.entity;

import java.io.Serializable;

/** A web verification step the backend asks for: its environment and stage (both set, or no step). */
public class InfraWebVerificationState implements Serializable {

    private String env;
    private String stage;

    public String getEnv() {
        return env;
    }

    public String getStage() {
        return stage;
    }
}
