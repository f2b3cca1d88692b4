package via.rider.repository;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.SerializableAddress;

/** The addresses the rider went to lately, offered as suggestions; kept on the device beside the favorites. */
public class SuggestionsRepository {

    private static final String KEY = "recent_addresses";

    public List<SerializableAddress> getHistory() {
        return FavoritesAddressRepository.read(KEY, SerializableAddress.class);
    }

    /** Deletes the recent addresses of that description. */
    public void delete(String desc) {
        List<SerializableAddress> kept = new ArrayList<>();
        for (SerializableAddress address : getHistory()) {
            if (!address.getDesc().equals(desc)) {
                kept.add(address);
            }
        }
        FavoritesAddressRepository.write(KEY, kept);
    }
}
