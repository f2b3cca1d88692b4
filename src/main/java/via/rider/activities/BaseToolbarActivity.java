package via.rider.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

/**
 * A screen with its own layout and toolbar: the content view is getLayoutResId(), the toolbar
 * getToolbarId(), with the navigation icon (back) and its spoken description when given.
 */
public abstract class BaseToolbarActivity extends ViaBaseActivity {

    @Nullable
    protected Toolbar toolbarView;

    public abstract int getLayoutResId();

    public abstract int getToolbarId();

    /** The toolbar's navigation (back) icon; 0 for none. */
    protected int getNavigationIconRes() {
        return 0;
    }

    /** The key of a title the rider configuration may give the screen; null for none. */
    protected String getToolbarTitleKey() {
        return null;
    }

    /** What TalkBack says for the navigation icon; 0 for nothing. */
    protected int getNavigationDescriptionRes() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        toolbarView = findViewById(getToolbarId());
        if (toolbarView != null) {
            // the toolbar is the action bar (menus, home-as-up); its title is the layout's own view
            setSupportActionBar(toolbarView);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        if (toolbarView != null && getNavigationIconRes() != 0) {
            toolbarView.setNavigationIcon(getNavigationIconRes());
            if (getNavigationDescriptionRes() != 0) {
                toolbarView.setNavigationContentDescription(getNavigationDescriptionRes());
            }
            toolbarView.setNavigationOnClickListener(v -> onBackPressed());
        }
    }
}
