/*
 * Stand-in for the AMap navigation SDK class AMapNavi (the SDK's engine is Arm-only native code and uses
 * the device): one per process.
 * - Device position: while listeners are added, a location client (AMapLocationClient stand-in, so the
 *   same amap.location setting) reports each second, and each fix goes to onLocationChange; no fix, no call.
 * - calculateRideRoute: a straight line sampled every 50 m at most, its length by the haversine formula
 *   and its time at a riding speed of 15 km/h; it replaces the planned routes, then listeners get
 *   onCalculateRouteSuccess(int[]) and onCalculateRouteSuccess(AMapCalcRouteResult).
 * - startNavi: with a route planned, listeners get onStartNavi; there is no guidance beyond that.
 * All calls back come on the main looper.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.AMapTravelInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.Places;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
    private static final double RIDE_SPEED = 15 / 3.6;
    private static final double SAMPLE_METRES = 50;
    private static AMapNavi instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final HashMap<Integer, AMapNaviPath> naviPaths = new HashMap<>();
    private final AMapLocationClient gps;
    private int lastRouteId = 12;

    private AMapNavi(Context context) {
        gps = new AMapLocationClient(context);
        gps.setLocationOption(new AMapLocationClientOption().setInterval(1000));
        gps.setLocationListener(location -> {
            if (location.getErrorCode() != 0) return;
            AMapNaviLocation naviLocation = new AMapNaviLocation();
            naviLocation.setCoord(new NaviLatLng(location.getLatitude(), location.getLongitude()));
            for (AMapNaviListener listener : listeners) listener.onLocationChange(naviLocation);
        });
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi(context);
        return instance;
    }

    /** The stand-in view has no travel view to switch to. */
    public void setIsNaviTravelView(boolean isNaviTravelView) {
    }

    /** Only ride routes are planned here (calculateRideRoute), so the travel mode changes nothing. */
    public void setTravelInfo(AMapTravelInfo travelInfo) {
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
        gps.startLocation();
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) gps.stopLocation();
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return naviPaths;
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        double length = Places.distance(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
        int segments = Math.max(1, (int) Math.ceil(length / SAMPLE_METRES));
        List<NaviLatLng> coords = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            double f = (double) i / segments;
            coords.add(new NaviLatLng(from.getLatitude() + f * (to.getLatitude() - from.getLatitude()),
                    from.getLongitude() + f * (to.getLongitude() - from.getLongitude())));
        }
        AMapNaviPath path = new AMapNaviPath((int) Math.round(length), (int) Math.round(length / RIDE_SPEED),
                coords, List.of(new AMapNaviStep(coords)));
        int routeId = ++lastRouteId;
        main.post(() -> {
            naviPaths.clear();
            naviPaths.put(routeId, path);
            AMapCalcRouteResult result = new AMapCalcRouteResult();
            result.setRouteid(new int[] {routeId});
            for (AMapNaviListener listener : listeners) {
                listener.onCalculateRouteSuccess(new int[] {routeId});
                listener.onCalculateRouteSuccess(result);
            }
        });
        return true;
    }

    public boolean startNavi(int naviType) {
        if (naviPaths.isEmpty()) return false;
        main.post(() -> {
            for (AMapNaviListener listener : listeners) listener.onStartNavi(naviType);
        });
        return true;
    }

    /** There is no guidance running to stop: startNavi only tells the listeners it started. */
    public void stopNavi() {
    }
}
