/*
 * Stand-in for the AMap navigation SDK class AMapNaviView (the SDK renders it with Arm-only native code):
 * a plain view with one exit button ("退出导航") that tells the listener onNaviCancel, as the SDK's exit
 * does once confirmed. It draws no map or guidance.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public class AMapNaviView extends FrameLayout {
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;

    public AMapNaviView(Context context) {
        super(context);
        Button exit = new Button(context);
        exit.setText("退出导航");
        exit.setOnClickListener(v -> {
            if (listener != null) listener.onNaviCancel();
        });
        addView(exit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    /** Nothing is restored, resumed, paused or freed: the stand-in view renders nothing. */
    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions viewOptions) {
        this.viewOptions = viewOptions;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }
}
