/*
 * Stand-in for the AMap navigation SDK class AMapCalcRouteResult: the outcome of a route calculation,
 * with the ids of the routes planned.
 */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private int[] routeid;

    public int[] getRouteid() {
        return routeid;
    }

    public void setRouteid(int[] routeid) {
        this.routeid = routeid;
    }
}
