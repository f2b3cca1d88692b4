package via.rider.model;

import java.io.Serializable;

/** An address the search offers: a favorite or another address the rider knows (a SerializableAddress). */
public interface SerializableSuggestion extends Serializable {

    String getDesc();

    /** The favorite's name; other addresses have none. */
    default String getName() {
        return null;
    }
}
