/*
 * Callback that receives the APIError a failed backend request answered with.
 */
package via.rider.infra.frontend.listeners;

import via.rider.infra.frontend.error.APIError;

public interface ErrorListener {
    void onErrorResponse(APIError error);
}
