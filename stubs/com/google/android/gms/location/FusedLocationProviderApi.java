// Stand-in for Google Play services' FusedLocationProviderApi: no client connects without Play services, so no location is known.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        return null;
    }
}
