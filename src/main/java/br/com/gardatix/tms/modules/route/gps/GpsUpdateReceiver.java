/*
 * Receives location broadcasts and hands each LocationResult carried under EXTRA_LOCATION to an
 * OnLocationUpdate callback; intents without that extra are ignored.
 */
package br.com.gardatix.tms.modules.route.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.gardatix.tms.Configurations;

import com.google.android.gms.location.LocationResult;

public class GpsUpdateReceiver extends BroadcastReceiver {

    private OnLocationUpdate locationCallback;

    GpsUpdateReceiver(OnLocationUpdate locationCallback){
        this.locationCallback = locationCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is cast to LocationResult and passed on unchecked.
        if (intent.hasExtra(Configurations.EXTRA_LOCATION)) {
            LocationResult locationResult = (LocationResult) intent.getExtras().get(Configurations.EXTRA_LOCATION);
            locationCallback.onLocationResult(locationResult);
        }
    }
}
