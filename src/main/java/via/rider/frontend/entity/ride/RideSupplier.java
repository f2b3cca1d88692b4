package via.rider.frontend.entity.ride;

/** Who supplies a ride other than the service's own vans (none for those). */
public enum RideSupplier {
    SHARED_TAXI,
    VIA_EXPRESS
}
