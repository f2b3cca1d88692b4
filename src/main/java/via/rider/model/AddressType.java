package via.rider.model;

/** What an address on a map screen is for. */
public enum AddressType {
    FAVORITE,
    /** The trip's pickup and drop-off, set on Home's map. */
    PICKUP,
    DROPOFF
}
