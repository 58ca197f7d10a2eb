/*
 * Stand-in for the AMap search SDK class RegeocodeAddress: the address reverse geocoding gives a point,
 * taken from the nearest place in the stand-in's table; all empty when no place is near, as AMap answers
 * for a point it has no address for.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.Places;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;
    private final String township;

    RegeocodeAddress(Places.Place place) {
        province = place == null ? "" : place.province;
        city = place == null ? "" : place.city;
        district = place == null ? "" : place.district;
        township = place == null ? "" : place.township;
        formatAddress = place == null ? ""
                : province + city + district + township + place.street + place.number + place.title;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return township;
    }
}
