/*
 * On its first start it lists the enabled providers once, replays each one's last known fix, and
 * registers each for updates every second on the main thread; later starts change nothing. Fixes
 * go out as broadcasts limited to this app's package. onDestroy unregisters every provider at
 * once, because they all share this listener.
 */
package br.com.gardatix.tms.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import br.com.gardatix.tms.Configurations;

/**
 * Follows the device location for RouteActivity and HotelActivity while they are shown: each fix
 * of every enabled provider, starting with the last known one, is broadcast as
 * INTENT_ACTION_LOCATION_UPDATE with the Location under EXTRA_LOCATION. The callers check the
 * fine location permission before starting it.
 */
public class LocationService extends Service implements LocationListener {

    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // Only providers enabled at this moment are requested. One enabled later is not
                // picked up, because onProviderEnabled does nothing.
                for (String provider : locationManager.getProviders(true)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        // The cached fix may be old. With several providers, several broadcasts go
                        // out at once, in provider order, before any live update.
                        onLocationChanged(last);
                    }
                    locationManager.requestLocationUpdates(provider, 1000, 0, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(Configurations.INTENT_ACTION_LOCATION_UPDATE);
        intent.setPackage(getPackageName());
        // The raw Location is sent, whereas GpsNavigationService wraps its fixes in a
        // LocationResult.
        intent.putExtra(Configurations.EXTRA_LOCATION, location);
        sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
