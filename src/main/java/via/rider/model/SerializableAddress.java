/*
 * Holds a position and its description; subclasses and deserializers fill it.
 */
package via.rider.model;

/** An address at a position: its description and coordinates. */
public class SerializableAddress implements SerializableSuggestion {

    /**
     * These fields are not final because the protected no-argument constructor leaves them at 0.0,
     * 0.0 and null until a deserializer sets them.
     */
    private double lat;
    private double lng;
    private String desc;

    /** For Jackson. */
    protected SerializableAddress() {
    }

    public SerializableAddress(double lat, double lng, String desc) {
        this.lat = lat;
        this.lng = lng;
        this.desc = desc;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lng;
    }

    public String getDesc() {
        return desc;
    }
}
