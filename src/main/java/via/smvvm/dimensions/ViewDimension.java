package via.smvvm.dimensions;

/** How much of one edge of the screen a view (named by its class) covers: its height and width (px). */
public class ViewDimension {

    private final Class<?> owner;
    private final DimensionType type;
    private final int height;
    private final int width;

    public ViewDimension(Class<?> owner, DimensionType type, int height, int width) {
        this.owner = owner;
        this.type = type;
        this.height = height;
        this.width = width;
    }
}
