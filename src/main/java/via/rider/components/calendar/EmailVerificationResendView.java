package via.rider.components.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.infra.utils.ObjectUtils;

/**
 * Asks the rider to verify the email, with a button that sends the verification email again;
 * once it was sent again it says so instead. It shows only while the loaded account's email is
 * not verified.
 */
public class EmailVerificationResendView extends LinearLayout {

    public EmailVerificationResendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_email_verification_resend, this);
    }

    public void setResendButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.btnResendEmail).setOnClickListener(listener);
    }

    public void setResent(boolean resent) {
        boolean notVerified = VerificationState.NOT_VERIFIED.equals(ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance()
                .getSessionStore().getAccountResponse().getRiderAccount().getEmailVerificationState().getState()));
        setVisibility(notVerified ? VISIBLE : GONE);
        findViewById(R.id.btnResendEmail).setVisibility(resent ? GONE : VISIBLE);
        findViewById(R.id.tvEmailResent).setVisibility(resent ? VISIBLE : GONE);
    }
}
