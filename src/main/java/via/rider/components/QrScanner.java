package via.rider.components;

/** Reads the QR code on the ride's vehicle when the rider boards. */
public interface QrScanner {

    /** Hears what a scan read. */
    interface ResultListener {
    }
}
