package via.rider.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import smart.detroit.R;

/** A page opened from the account or ride credit: its title in the toolbar and a text. */
public abstract class AccountPageActivity extends BaseToolbarActivity {

    protected abstract int getTitleRes();

    /** The page's text; 0 for none. */
    protected int getTextRes() {
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getTitleRes());
        if (getTextRes() != 0) {
            ((TextView) findViewById(R.id.tvPageText)).setText(getTextRes());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.account_page;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}
