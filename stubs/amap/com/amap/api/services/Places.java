/*
 * Part of the AMap SDK stand-in, with no counterpart in the SDK: the small table of places (places.csv
 * beside this class) that stands in for AMap's place data. The stand-ins for reverse geocoding, the
 * nearby search and the location's address answer from it; distances are by the haversine formula.
 */
package com.amap.api.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class Places {
    /** How far, in metres, the nearest place may be to give a point its address. */
    private static final double ADDRESS_RANGE = 5000;
    private static List<Place> table;

    /** One line of places.csv. */
    public static final class Place {
        public final String title;
        public final double latitude;
        public final double longitude;
        public final String province;
        public final String city;
        public final String district;
        public final String township;
        public final String street;
        public final String number;

        private Place(String[] f) {
            title = f[0];
            latitude = Double.parseDouble(f[1]);
            longitude = Double.parseDouble(f[2]);
            province = f[3];
            city = f[4];
            district = f[5];
            township = f[6];
            street = f[7];
            number = f[8];
        }
    }

    /** The places within radius metres of the point, nearest first. */
    public static List<Place> near(double latitude, double longitude, double radius) {
        List<Place> found = new ArrayList<>();
        for (Place place : table()) {
            if (distance(latitude, longitude, place.latitude, place.longitude) <= radius) found.add(place);
        }
        found.sort(Comparator.comparingDouble(p -> distance(latitude, longitude, p.latitude, p.longitude)));
        return found;
    }

    /** The place whose address the point takes, or null when none is near enough. */
    public static Place nearest(double latitude, double longitude) {
        List<Place> found = near(latitude, longitude, ADDRESS_RANGE);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Metres between two points on a sphere of radius 6371 km. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371e3 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static synchronized List<Place> table() {
        if (table == null) {
            List<Place> places = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    Places.class.getResourceAsStream("places.csv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isBlank() && !line.startsWith("#")) places.add(new Place(line.split(",", -1)));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            table = places;
        }
        return table;
    }
}
