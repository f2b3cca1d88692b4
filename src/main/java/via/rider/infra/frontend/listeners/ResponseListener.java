/*
 * Callback that receives the parsed response of a successful request, typed T.
 */
package via.rider.infra.frontend.listeners;

public interface ResponseListener<T> {
    void onResponse(T response);
}
