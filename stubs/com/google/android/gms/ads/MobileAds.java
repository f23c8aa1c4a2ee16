/*
 * Stand-in for Google Mobile Ads, which no registry here serves. It lets the screens that show a
 * banner run; it contacts no ad service and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
