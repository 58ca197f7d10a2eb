/*
 * Stand-in for the AMap search SDK class PoiSearch (the SDK asks AMap's servers): a nearby search
 * answered from the stand-in's table of places (Places): the places inside the bound's radius whose
 * title holds the keyword, nearest first, one page of 20 at most; an empty list when none is near. As in
 * the SDK, the answer comes later on the main looper, with code 1000 (success), to the listener set then.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.Places;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import java.util.ArrayList;

public class PoiSearch {
    private static final int PAGE_SIZE = 20;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public static class Query {
        private final String keyword;

        /** Type and city narrow nothing here: the stand-in searches around the bound only. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemSearched(PoiItem item, int errorCode);
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ArrayList<PoiItem> pois = new ArrayList<>();
        for (Places.Place place : Places.near(bound.center.getLatitude(), bound.center.getLongitude(), bound.radius)) {
            if (pois.size() < PAGE_SIZE && place.title.contains(query.keyword)) {
                PoiItem poi = new PoiItem(null, new LatLonPoint(place.latitude, place.longitude), place.title,
                        place.street + place.number);
                poi.setProvinceName(place.province);
                poi.setCityName(place.city);
                poi.setAdName(place.district);
                pois.add(poi);
            }
        }
        PoiResult result = new PoiResult(pois);
        main.post(() -> {
            if (listener != null) listener.onPoiSearched(result, 1000);
        });
    }
}
