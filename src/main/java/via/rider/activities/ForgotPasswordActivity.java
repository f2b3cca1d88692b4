package via.rider.activities;

import smart.detroit.R;

/**
 * The forgotten password screen. Its result tells the login screen, under EXTRA_SMS_SENT, whether
 * a new password was sent by SMS.
 */
public class ForgotPasswordActivity extends BaseToolbarActivity {

    public static final String EXTRA_SMS_SENT = "via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT";

    @Override
    public int getLayoutResId() {
        return R.layout.activity_forgot_password;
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
