package via.smvvm.dimensions;

import java.util.List;

/** A view over the map that tells how much of the screen's edges it covers. */
public interface DimensionsProvider {

    List<ViewDimension> getDimensions();
}
