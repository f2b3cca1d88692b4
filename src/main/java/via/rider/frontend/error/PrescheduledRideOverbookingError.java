package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The scheduled ride's timeslot is full. */
public class PrescheduledRideOverbookingError extends APIError {
}
