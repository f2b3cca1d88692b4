package via.rider.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import smart.detroit.R;
import via.rider.listeners.routing.Router;

/** The code on the ride's vehicle typed by hand, when it can't be scanned; back returns to the scan. */
public class QrEnterManuallyView extends LinearLayout {

    private final Button back;
    private final EditText input;
    private Integer verificationCode;
    private QrScanner.ResultListener resultListener;

    public QrEnterManuallyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        back = new Button(context);
        back.setText(R.string.qr_scan_back);
        input = new EditText(context);
        input.setHint(R.string.qr_scan_enter_manually);
        addView(back);
        addView(input);
    }

    /** The code the vehicle shows, which the typed one is checked against. */
    public void setQRVerificationCode(Integer code) {
        verificationCode = code;
    }

    public void resetInput() {
        input.setText("");
    }

    public void focusInput() {
        input.requestFocus();
    }

    public void setOnBackClickListener(OnClickListener listener) {
        back.setOnClickListener(listener);
    }

    public void setQrScanResultListener(QrScanner.ResultListener listener) {
        resultListener = listener;
    }

    public void setState(boolean isVisible, Activity activity, Router router, boolean anonymousQRScan) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }
}
