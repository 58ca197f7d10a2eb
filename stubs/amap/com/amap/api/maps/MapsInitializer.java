/*
 * Stand-in for the AMap SDK class MapsInitializer: takes the privacy consent the SDK requires. The
 * stand-in map sends nothing anywhere, so there is nothing for the consent to allow.
 */
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    public static synchronized void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static synchronized void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
