package via.rider.model;

/**
 * A favorite address: a named address of a type (0 custom, 1 work, 2 home). Home and Work without
 * a name are empty slots.
 */
public class SerializableFavorite extends SerializableAddress {

    private int type;
    private String name;

    /** For Jackson. */
    private SerializableFavorite() {
    }

    public SerializableFavorite(double lat, double lng, String address, int type, String name) {
        super(lat, lng, address);
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
