package via.smvvm.dimensions;

/** Which edge of the screen a view covers. */
public enum DimensionType {
    TOP,
    BOTTOM
}
