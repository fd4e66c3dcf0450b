/*
 * Callback through which GpsUpdateReceiver passes location results to GpsActivity.
 */
package br.com.gardatix.tms.modules.route.gps;

import com.google.android.gms.location.LocationResult;

public interface OnLocationUpdate {
    void onLocationResult(LocationResult locationResult);
}
