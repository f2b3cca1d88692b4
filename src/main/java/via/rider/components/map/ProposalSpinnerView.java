package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The panel shown while the proposals are on their way (its progress wheel and text are its children in the layout). */
public class ProposalSpinnerView extends LinearLayout {

    public ProposalSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Back to its resting look, whatever a panel switch's slide and fade left. */
    public void reset() {
        setAlpha(1f);
        setTranslationY(0f);
    }
}
