package via.rider.util.formatters;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.history.HistoryAddress;

/** The texts of addresses. */
public final class AddressFormatter {

    private AddressFormatter() {
    }

    /** The address's description, trimmed; empty when there is none. */
    public static String formatAddress(@Nullable HistoryAddress address) {
        return address != null && address.getDescription() != null ? address.getDescription().trim() : "";
    }
}
