/*
 * Each start posts an ongoing, low-importance notification and puts the service in the foreground.
 * On the first start only, it also registers for GPS fixes, at most one per second, delivered on
 * the main thread. Every fix is wrapped in a one-element LocationResult and broadcast only to this
 * app's own receivers. Destroying the service unregisters the listener and removes the
 * notification, and the system won't restart the service if it is killed.
 */
package br.com.gardatix.tms.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

/**
 * Records the GPS track for GpsActivity: a foreground service (started with
 * startForegroundService on API 26+) that broadcasts each GPS fix as INTENT_GPS_LOCATION_UPDATE
 * with a LocationResult under EXTRA_LOCATION, until it is stopped.
 */
public class GpsNavigationService extends Service implements LocationListener {

    private static final String CHANNEL_ID = "ChannelNotification";
    /**
     * startForeground and stopForeground share this id, so repeated starts replace the one
     * notification instead of adding more.
     */
    private static final int NOTIFICATION_ID = 1014;

    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only on API 26 and above; on older versions
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "ChannelNotification", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.gps_recording_route))
                .setOngoing(true)
                .build();
        // Runs on every start, before the location request. A service launched with
        // startForegroundService must call startForeground promptly, or the system stops it.
        startForeground(NOTIFICATION_ID, notification);
        // The null check keeps repeated starts from registering a second listener, which would
        // double every broadcast.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(Configurations.INTENT_GPS_LOCATION_UPDATE);
        intent.setPackage(getPackageName());
        // The single fix is wrapped so that receivers can read it as a LocationResult.
        intent.putExtra(Configurations.EXTRA_LOCATION, LocationResult.create(Collections.singletonList(location)));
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
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
