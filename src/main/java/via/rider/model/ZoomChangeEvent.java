package via.rider.model;

/** The proposals' zoom changed; with updateMapZoom, the map moves to show it. */
public class ZoomChangeEvent {

    private final ProposalZoomType zoomType;
    private final boolean updateMapZoom;

    public ZoomChangeEvent(ProposalZoomType zoomType, boolean updateMapZoom) {
        this.zoomType = zoomType;
        this.updateMapZoom = updateMapZoom;
    }

    public ProposalZoomType getZoomType() {
        return zoomType;
    }

    public boolean isUpdateMapZoom() {
        return updateMapZoom;
    }
}
