package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The service takes no rides for now: trying again won't help (a ride may be scheduled instead). */
public class ServiceInactiveError extends APIError {
}
