/*
 * Stand-in for the AMap location SDK class AMapLocationClient (the SDK asks the device and AMap's
 * servers): reports the position given by the System property amap.location, read at each report:
 *   amap.location=36.3060,120.5000   the device is there (latitude,longitude in degrees; this default,
 *                                    near the app's default map centre in Qingdao, when the property is unset)
 *   amap.location=none               no fix: the listener gets an AMapLocation with error code 13
 * The address fields come from the nearest place in the stand-in's table (Places), empty when none is
 * near. After startLocation the first report comes on the main looper, then one every interval until
 * stopLocation, or only the one with onceLocation set.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.Places;

public class AMapLocationClient {
    private static final String DEFAULT_POSITION = "36.3060,120.5000";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    /** The stand-in sends nothing anywhere, so there is nothing for the privacy consent to allow. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stopLocation() {
        main.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        if (!option.isOnceLocation()) main.postDelayed(report, option.getInterval());
        if (listener != null) listener.onLocationChanged(locate());
    }

    private static AMapLocation locate() {
        String setting = System.getProperty("amap.location", DEFAULT_POSITION).trim();
        if (setting.equals("none")) {
            return new AMapLocation(13, "定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用");
        }
        String[] latLng = setting.split(",");
        double latitude = Double.parseDouble(latLng[0].trim());
        double longitude = Double.parseDouble(latLng[1].trim());
        Places.Place place = Places.nearest(latitude, longitude);
        if (place == null) return new AMapLocation(latitude, longitude, "", "", "", "");
        return new AMapLocation(latitude, longitude,
                place.province + place.city + place.district + place.street + place.number + "靠近" + place.title,
                place.district, place.street, place.number);
    }
}
