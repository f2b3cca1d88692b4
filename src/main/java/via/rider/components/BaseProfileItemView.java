package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import smart.detroit.R;

/**
 * A row of the rider's profile declared in layouts: it inflates its subclass's layout, whose
 * leading icon is ivItemIcon, then lets the subclass find its views.
 */
public abstract class BaseProfileItemView extends FrameLayout {

    protected ImageView iconView;

    public BaseProfileItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getLayoutResourceId(), this);
        bindViews();
    }

    protected abstract int getLayoutResourceId();

    protected void bindViews() {
        iconView = findViewById(R.id.ivItemIcon);
    }

    /** Whether the row's content takes the full width; the subclass sizes its content, the base has none. */
    public void setContentFullWidth(boolean isFullWidth) {
    }
}
