/*
 * Stand-in for the AMap location SDK class AMapLocation: one fix of the device's position with its
 * address, or a failure (errorCode not 0) with the reason in errorInfo.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;
    private final String errorInfo;
    private String address = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    AMapLocation(double latitude, double longitude, String address, String district, String street,
            String streetNum) {
        this(0, "success");
        setLatitude(latitude);
        setLongitude(longitude);
        this.address = address;
        this.district = district;
        this.street = street;
        this.streetNum = streetNum;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }
}
