package via.rider.model;

/** What an address on a map screen is for. */
public enum AddressType {
    FAVORITE
}
