package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The scheduled ride could not be booked. */
public class PrescheduledRideError extends APIError {
}
