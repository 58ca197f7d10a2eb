/*
 * Stand-in for the AMap navigation SDK class AMapNaviTrafficFacilityInfo: named only in AMapNaviListener's signatures; the
 * stand-in navigation never reports one.
 */
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
