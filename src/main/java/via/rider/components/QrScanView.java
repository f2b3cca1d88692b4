package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import smart.detroit.R;
import via.rider.listeners.routing.Router;

/**
 * Scans the QR code on the ride's vehicle. No camera is had here, so nothing is scanned: the
 * view shows its title, a progress while a scan is checked, and its other ways: enter the code
 * by hand, contact support, try again, close.
 */
public class QrScanView extends LinearLayout {

    private final TextView title;
    private final ProgressBar progress;
    private final Button enterManually;
    private final Button contactSupport;
    private final Button tryAgain;
    private final Button close;
    private QrScanner.ResultListener resultListener;
    private boolean cameraEnabled;
    private boolean torchEnabled;

    public QrScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = add(new TextView(context), 0);
        progress = add(new ProgressBar(context), 0);
        enterManually = add(new Button(context), R.string.qr_scan_enter_manually);
        contactSupport = add(new Button(context), R.string.qr_scan_contact_support);
        tryAgain = add(new Button(context), R.string.try_again);
        close = add(new Button(context), R.string.qr_scan_close);
        progress.setVisibility(GONE);
    }

    private <T extends View> T add(T view, int textResId) {
        if (textResId != 0) {
            ((TextView) view).setText(textResId);
        }
        addView(view);
        return view;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** Whether the camera would scan (none here). */
    public void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
    }

    /** Whether the camera's light would be on (none here). */
    public void setTorchEnabled(boolean enabled) {
        torchEnabled = enabled;
    }

    /** While a scanned code is checked, the progress shows. */
    public void setState(boolean isQrLoading, Router router, boolean isSilentScan) {
        progress.setVisibility(isQrLoading ? VISIBLE : GONE);
    }

    public void setEnterQRCodeManuallyClickListener(OnClickListener listener) {
        enterManually.setOnClickListener(listener);
    }

    public void setQRScanContactSupportClickListener(OnClickListener listener) {
        contactSupport.setOnClickListener(listener);
    }

    public void setOnTryAgainClickListener(OnClickListener listener) {
        tryAgain.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void setQrScanResultListener(QrScanner.ResultListener listener) {
        resultListener = listener;
    }
}
