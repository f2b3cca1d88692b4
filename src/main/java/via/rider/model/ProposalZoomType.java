package via.rider.model;

/** What the map shows while proposals show: the whole trip, or the pickup. */
public enum ProposalZoomType {
    ORIGIN_DESTINATION,
    ORIGIN_PICKUP
}
