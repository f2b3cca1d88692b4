package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import smart.detroit.R;
import via.rider.model.ProposalZoomType;

/** The map's zoom while proposals show: the whole trip or the pickup. The button names the other one, which a tap shows. */
public class ProposalZoomButton extends CustomButton {

    private ProposalZoomType zoomType;

    public ProposalZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZoomType(ProposalZoomType.ORIGIN_DESTINATION);
    }

    public ProposalZoomType getZoomType() {
        return zoomType;
    }

    public void setZoomType(ProposalZoomType zoomType) {
        this.zoomType = zoomType;
        setText(zoomType == ProposalZoomType.ORIGIN_PICKUP ? R.string.proposal_zoom_trip : R.string.proposal_zoom_pickup);
    }
}
