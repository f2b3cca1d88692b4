package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The scheduled ride can't be changed in its state (not the rider's, gone or past). */
public class PrescheduledRideStatusError extends APIError {
}
