package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A view declared in layouts that inflates its own layout into itself, then finds its views in
 * initViews(). initViews() runs inside this constructor, before the subclass's field initializers:
 * a field that it sets has none.
 */
public abstract class BaseLayoutView extends FrameLayout {

    /** The width the view's parts are measured with, and the screen's height (set by the subclass). */
    protected int viewWidth;
    protected int screenHeight;

    public BaseLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, getLayoutResourceId(), this);
        initViews();
    }

    protected abstract int getLayoutResourceId();

    protected void initViews() {
    }
}
