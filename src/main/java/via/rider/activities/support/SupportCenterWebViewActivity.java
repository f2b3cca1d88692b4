package via.rider.activities.support;

import via.rider.activities.GenericWebViewActivity;

/** A support page (EXTRA_URL_TO_LOAD) under its title, with back. */
public class SupportCenterWebViewActivity extends GenericWebViewActivity {
}
