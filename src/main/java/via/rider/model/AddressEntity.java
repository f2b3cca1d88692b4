package via.rider.model;

/** What is known of the address at a position: the line it is shown by (null when none was found). */
public class AddressEntity {

    private final String defaultAddress;

    public AddressEntity(String defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public String getDefaultAddress() {
        return defaultAddress;
    }
}
