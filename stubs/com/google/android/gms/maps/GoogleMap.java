/*
 * Stand-in for Google Maps' map (com.google.android.gms.maps), whose tiles come from Google's
 * servers: a renderer that can't be had here. This map keeps its camera (target and zoom), moves it
 * on moveCamera/animateCamera and on drags of its MapView, and calls the camera listeners the app
 * registers: "started" as a move begins, then, on the main looper, "idle" once it has settled, or
 * "canceled" when a new move cuts a running one short. It draws nothing.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraMoveStartedListener mStartedListener;
    private OnCameraIdleListener mIdleListener;
    private OnCameraMoveCanceledListener mCanceledListener;
    /** The end of the move under way (null while the camera rests), and the callback waiting for it. */
    private Runnable mPendingEnd;
    private CancelableCallback mPendingCallback;
    private boolean mDragging;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        mStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mIdleListener = listener;
    }

    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        mCanceledListener = listener;
    }

    /** Padding only shifts what is drawn around the target, and this map draws nothing. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void moveCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        begin(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        mCamera = new CameraPosition(update.target, update.zoom);
        settle(callback);
    }

    /** A finger drags the map by (dx, dy) pixels: the target moves the other way, by the zoom's scale. */
    void drag(float dx, float dy, float density) {
        if (!mDragging) {
            mDragging = true;
            begin(OnCameraMoveStartedListener.REASON_GESTURE);
        }
        double degreesPerPixel = 360 / (256 * density * Math.pow(2, mCamera.zoom));
        LatLng target = mCamera.target;
        double lat = target.latitude + dy * degreesPerPixel * Math.cos(Math.toRadians(target.latitude));
        double lng = target.longitude - dx * degreesPerPixel;
        mCamera = new CameraPosition(new LatLng(Math.max(-85, Math.min(85, lat)), ((lng + 540) % 360) - 180), mCamera.zoom);
    }

    /** The finger is lifted: the camera settles where the drag left it. */
    void endDrag() {
        if (mDragging) {
            mDragging = false;
            settle(null);
        }
    }

    private void begin(int reason) {
        if (mPendingEnd != null) {
            mHandler.removeCallbacks(mPendingEnd);
            mPendingEnd = null;
            if (mPendingCallback != null) {
                mPendingCallback.onCancel();
            }
            if (mCanceledListener != null) {
                mCanceledListener.onCameraMoveCanceled();
            }
        }
        if (mStartedListener != null) {
            mStartedListener.onCameraMoveStarted(reason);
        }
    }

    private void settle(CancelableCallback callback) {
        mPendingCallback = callback;
        mPendingEnd = () -> {
            mPendingEnd = null;
            if (callback != null) {
                callback.onFinish();
            }
            if (mIdleListener != null) {
                mIdleListener.onCameraIdle();
            }
        };
        mHandler.post(mPendingEnd);
    }
}
