package via.rider.frontend.entity.ride;

/**
 * A ride the backend offers for a trip, kept there by its id for the booking: who supplies it
 * (none: the service's own vans), its name, its price as shown, its pickup and drop-off times (in
 * seconds), the price line by line and the trip's estimate.
 */
public class RideProposal {

    private long proposalId;
    private RideSupplier rideSupplier;
    private String title;
    private String price;
    private long pickupTs;
    private long dropoffTs;
    private PricingBreakdown pricingBreakdown;
    private RideEstimate rideEstimate;

    public long getProposalId() {
        return proposalId;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public long getPickupTs() {
        return pickupTs;
    }

    public long getDropoffTs() {
        return dropoffTs;
    }

    public PricingBreakdown getPricingBreakdown() {
        return pricingBreakdown;
    }

    public RideEstimate getRideEstimate() {
        return rideEstimate;
    }
}
