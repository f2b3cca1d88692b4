package via.rider.util.concessions;

/** A switch's state as analytics records it. */
public final class ToggleValueConverter {

    private ToggleValueConverter() {
    }

    public static String toValue(boolean checked) {
        return checked ? "on" : "off";
    }
}
