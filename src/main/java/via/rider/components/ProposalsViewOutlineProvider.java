package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import smart.detroit.R;

/** Rounds a panel's corners on the given side (the clip follows). */
public class ProposalsViewOutlineProvider extends ViewOutlineProvider {

    public enum RoundedArea {
        TOP
    }

    private final RoundedArea roundedArea;

    public ProposalsViewOutlineProvider(RoundedArea roundedArea) {
        this.roundedArea = roundedArea;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        int radius = view.getResources().getDimensionPixelOffset(R.dimen.view_default_radius);
        // the lower corners lie below the view, so only the top ones show rounded
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + (roundedArea == RoundedArea.TOP ? radius : 0), radius);
    }
}
