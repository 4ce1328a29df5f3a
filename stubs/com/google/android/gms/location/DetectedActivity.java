// Stand-in for Google Play services' DetectedActivity (com.google.android.gms:play-services-location): the activity type codes.
package com.google.android.gms.location;

public class DetectedActivity {

    public static final int IN_VEHICLE = 0;
}
