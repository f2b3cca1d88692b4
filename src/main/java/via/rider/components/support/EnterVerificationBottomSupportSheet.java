package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import smart.detroit.R;

/**
 * The sheet of resend options on the verification code screen: resend the SMS, call me, contact
 * support and cancel. It starts collapsed (hidden); resend and call stay disabled, with the timer
 * text shown, until the host enables them.
 */
public class EnterVerificationBottomSupportSheet extends LinearLayout {

    private final TextView timerText;
    private final View resendCode;
    private final View callMe;
    private final View contactSupport;
    private final View cancelButton;

    public EnterVerificationBottomSupportSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_verification_support_sheet, this);
        timerText = findViewById(R.id.supportSheetTimerText);
        resendCode = findViewById(R.id.resendCode);
        callMe = findViewById(R.id.callMe);
        contactSupport = findViewById(R.id.contactSupport);
        cancelButton = findViewById(R.id.cancelButton);
        setVisibility(GONE);
    }

    /**
     * The listener gets the clicks on the four options (ids resendCode, callMe, contactSupport,
     * cancelButton); the sheet itself takes no clicks.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        resendCode.setOnClickListener(listener);
        callMe.setOnClickListener(listener);
        contactSupport.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    public void setTimerText(CharSequence text) {
        timerText.setText(text);
    }

    public void setEnabledResend(boolean enabled) {
        resendCode.setEnabled(enabled);
        callMe.setEnabled(enabled);
        timerText.setVisibility(enabled ? GONE : VISIBLE);
    }

    public void expand() {
        setVisibility(VISIBLE);
    }

    public void collapse() {
        setVisibility(GONE);
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }
}
