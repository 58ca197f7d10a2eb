/*
 * Stand-in for the AMap SDK class MapView (the SDK renders it with Arm-only native code): a plain view
 * holding one AMap. Once laid out the map counts as loaded; a drag on the view moves the camera (the
 * point under the finger stays under it), and a tap clicks the marker under it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return map;
    }

    /** Nothing is restored: the stand-in map keeps no saved state. */
    public void onCreate(Bundle savedInstanceState) {
    }

    /** Nothing to resume or pause: the stand-in map renders nothing. */
    public void onResume() {
    }

    public void onPause() {
    }

    public final void onDestroy() {
        map.destroy();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) map.load();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) < touchSlop) break;
                dragging = true;
                map.drag(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) map.dragEnd();
                else map.tap(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) map.dragEnd();
                break;
        }
        return true;
    }
}
