package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The backend no longer serves this version of the app. */
public class UnsupportedAppVersion extends APIError {
}
