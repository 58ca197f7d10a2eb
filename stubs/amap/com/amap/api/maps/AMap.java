/*
 * Stand-in for the AMap SDK class AMap (the map of a MapView; the SDK renders it with Arm-only native
 * code). It draws nothing: it keeps the camera and the markers, texts and polylines put on it, and calls
 * back on the main looper as the SDK does: map loaded once its MapView is laid out (a listener set later
 * is told at once), camera change and change finish after each camera move, and a marker click when a
 * tap on the view hits a marker. Screen and map are tied by the Web Mercator projection (256 dp tiles).
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import java.util.ArrayList;
import java.util.List;

public final class AMap {
    /** Size in dp of a marker's image, for hit-testing taps. */
    private static final float MARKER_DP = 40f;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> overlays = new ArrayList<>();
    // The SDK opens on Beijing until the camera is moved.
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private boolean loaded;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private OnMapLoadedListener mapLoadedListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(cameraFor(update), true);
    }

    public void animateCamera(CameraUpdate update) {
        moveTo(cameraFor(update), true);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded && listener != null) {
            main.post(listener::onMapLoaded);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, overlays);
    }

    public Text addText(TextOptions options) {
        return new Text(options, overlays);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, overlays);
    }

    /** The MapView has been laid out: the map is loaded. */
    void load() {
        if (loaded) return;
        loaded = true;
        main.post(() -> {
            if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
        });
    }

    /** The MapView is destroyed: nothing more is kept or called back. */
    void destroy() {
        main.removeCallbacksAndMessages(null);
        mapLoadedListener = null;
        cameraChangeListener = null;
        markerClickListener = null;
        overlays.clear();
    }

    /** A finger dragged the map by (dx, dy) pixels: the map follows it, so the camera moves the other way. */
    void drag(float dx, float dy) {
        double[] centre = toWorld(camera.target);
        moveTo(new CameraPosition(fromWorld(centre[0] - dx, centre[1] - dy), camera.zoom), false);
    }

    void dragEnd() {
        moveTo(camera, true);
    }

    /** A tap at (x, y) pixels: the topmost marker whose image is there is clicked. */
    void tap(float x, float y) {
        double[] centre = toWorld(camera.target);
        float size = MARKER_DP * view.getResources().getDisplayMetrics().density;
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker marker && marker.getPosition() != null) {
                double[] p = toWorld(marker.getPosition());
                double left = p[0] - centre[0] + view.getWidth() / 2.0 - marker.getAnchorU() * size;
                double top = p[1] - centre[1] + view.getHeight() / 2.0 - marker.getAnchorV() * size;
                if (x >= left && x < left + size && y >= top && y < top + size) {
                    main.post(() -> {
                        if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
                    });
                    return;
                }
            }
        }
    }

    /** Pixels on the view of a map point, at the current camera. */
    double[] toScreen(LatLng point) {
        double[] centre = toWorld(camera.target);
        double[] p = toWorld(point);
        return new double[] {p[0] - centre[0] + view.getWidth() / 2.0, p[1] - centre[1] + view.getHeight() / 2.0};
    }

    LatLng fromScreen(double x, double y) {
        double[] centre = toWorld(camera.target);
        return fromWorld(centre[0] + x - view.getWidth() / 2.0, centre[1] + y - view.getHeight() / 2.0);
    }

    /**
     * The camera of an update. For a box: centred on it, at the largest zoom (3 to 20, as the SDK allows)
     * at which it fits in the view less the padding; each zoom step doubles the pixels of the world.
     */
    private CameraPosition cameraFor(CameraUpdate update) {
        if (update.bounds == null) return update.position;
        LatLngBounds bounds = update.bounds;
        double[] sw = toWorld(bounds.southwest);
        double[] ne = toWorld(bounds.northeast);
        double width = Math.max(1.0, view.getWidth() - 2.0 * update.padding);
        double height = Math.max(1.0, view.getHeight() - 2.0 * update.padding);
        double scale = Math.min(width / Math.max(ne[0] - sw[0], 1e-9), height / Math.max(sw[1] - ne[1], 1e-9));
        float zoom = (float) Math.max(3.0, Math.min(20.0, camera.zoom + Math.log(scale) / Math.log(2.0)));
        return new CameraPosition(fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2), zoom);
    }

    private void moveTo(CameraPosition position, boolean finished) {
        camera = position;
        main.post(() -> {
            OnCameraChangeListener listener = cameraChangeListener;
            if (listener == null) return;
            listener.onCameraChange(position);
            if (finished) listener.onCameraChangeFinish(position);
        });
    }

    /** Pixels of the whole world at the current zoom. */
    private double worldSize() {
        return 256.0 * view.getResources().getDisplayMetrics().density * Math.pow(2.0, camera.zoom);
    }

    private double[] toWorld(LatLng point) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {
            (point.longitude + 180.0) / 360.0 * size,
            (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size
        };
    }

    private LatLng fromWorld(double x, double y) {
        double size = worldSize();
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360.0 - 180.0);
    }
}
