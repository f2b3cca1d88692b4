package via.rider.network.listeners;

import via.rider.infra.frontend.error.APIError;

/** Hears how a request ended: its response, or its error. */
public interface ResponseListener<T> {

    void onResponse(T response);

    void onError(APIError error);
}
