package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The time asked for a scheduled ride is not offered. */
public class PrescheduledRideTimeslotError extends APIError {
}
