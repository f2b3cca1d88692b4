package via.rider.callbacks;

/** Hears whether the client that requests go through is ready. */
public interface ApiClientCallback {
    void onResult(boolean isConnected);
}
