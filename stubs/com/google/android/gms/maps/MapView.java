/*
 * Stand-in for Google Maps' map view (com.google.android.gms.maps), a renderer that can't be had
 * here: a plain view holding one GoogleMap stand-in, handed over at once by getMapAsync. A finger
 * dragged across it moves the map's camera, as on a device.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap();
    private float mLastX;
    private float mLastY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(mMap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            mMap.drag(event.getX() - mLastX, event.getY() - mLastY, getResources().getDisplayMetrics().density);
        } else if (action != MotionEvent.ACTION_DOWN) {
            mMap.endDrag();
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }
}
