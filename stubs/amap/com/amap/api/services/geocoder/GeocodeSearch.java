/*
 * Stand-in for the AMap search SDK class GeocodeSearch (the SDK asks AMap's servers): reverse geocoding
 * answered from the stand-in's table of places (Places): the nearest place's address. As in the SDK, the
 * answer comes later on the main looper, with code 1000 (success), to the listener set at that time.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.Places;
import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        RegeocodeResult result = new RegeocodeResult(query,
                new RegeocodeAddress(Places.nearest(point.getLatitude(), point.getLongitude())));
        main.post(() -> {
            if (listener != null) listener.onRegeocodeSearched(result, 1000);
        });
    }
}
