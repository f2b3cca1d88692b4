package via.rider.model;

/** How the rider got in, as analytics names it. */
public enum MParticleLoginType {
    SIGNIN("sign_in");

    private final String value;

    MParticleLoginType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
