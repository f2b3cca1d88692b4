package via.rider.frontend.entity.ride.recurring;

/**
 * A status of upcoming rides: the backend gives its type and text, the rider configuration its
 * type and colour ("#RRGGBB").
 */
public class DisplayStatus {

    private String type;
    private String text;
    private String color;

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }
}
