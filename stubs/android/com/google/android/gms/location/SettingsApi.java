/* Stand-in for Google Play services' SettingsApi: the location settings check answers SUCCESS. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        Status status = new Status(LocationSettingsStatusCodes.SUCCESS, "Location settings are satisfied");
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
