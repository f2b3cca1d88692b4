package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import smart.detroit.R;
import via.rider.frontend.entity.intermodal.InterModalData;

/** The banner over a ride that is one leg of a longer trip. */
public class InterModalTopView extends LinearLayout {

    public InterModalTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterModalData(InterModalData data) {
        ((TextView) findViewById(R.id.tvInterModalTopTitle)).setText(data != null ? data.getTitle() : null);
    }
}
