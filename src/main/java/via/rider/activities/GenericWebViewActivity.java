package via.rider.activities;

/** A web page (EXTRA_URL_TO_LOAD) under its title (EXTRA_ACTIVITY_TITLE), with back. */
public class GenericWebViewActivity extends BaseWebViewActivity {

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }
}
