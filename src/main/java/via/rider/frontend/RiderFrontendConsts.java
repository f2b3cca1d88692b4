/*
 * Holds a shared default timeout of 15 seconds, in milliseconds.
 */
package via.rider.frontend;

public final class RiderFrontendConsts {
    public static final long DEFAULT_TIMEOUT_IN_MILLIS = 15000;

    private RiderFrontendConsts() {
    }
}
