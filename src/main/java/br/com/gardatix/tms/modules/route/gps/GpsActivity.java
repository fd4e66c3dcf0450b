/*
 * Records a route from GPS fixes, draws it on a Google Map with the running distance, and returns
 * it to the caller as an encoded polyline. The buttons move screenState between INITIAL, RUNNING
 * and PAUSED, and changeVisibility redraws the controls and markers for each state. While
 * recording, GpsNavigationService is started and GpsUpdateReceiver is registered for location
 * broadcasts, which reach onLocationResult. Pausing, back and destroy stop the service and
 * unregister the receiver. Every accepted point accumulates in polylineOptions, which the map
 * drawing, the pause markers and the concluded result all read.
 */
package br.com.gardatix.tms.modules.route.gps;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.services.GpsNavigationService;
import br.com.gardatix.tms.utils.MapUtils;

import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class GpsActivity extends Activity implements OnMapReadyCallback, OnLocationUpdate {

    private static final String TAG = "GpsActivity";
    /**
     * Zoom used for every camera move while recording.
     */
    private static final float DEFAULT_ZOOM = 14;

    public Toolbar toolbar;
    Button startButton;
    Button stopButton;
    Button continueButton;
    Button concludeButton;
    TextView distanceTextView;
    TextView infoTextView;

    private SupportMapFragment mapFragment;
    private GoogleMap mMap;
    /**
     * Holds every accepted point of the whole recording across pauses.
     */
    private PolylineOptions polylineOptions;
    private Polyline polyline;

    /**
     * Set only here and in onMapReady, both times to DEFAULT_ZOOM.
     */
    private float currentZoom = DEFAULT_ZOOM;
    private Marker markerStart;
    private Marker markerEnd;

    /**
     * The screen starts in INITIAL, and the buttons then move it only between RUNNING and PAUSED.
     */
    public enum ScreenState {INITIAL, RUNNING, PAUSED}
    private ScreenState screenState = ScreenState.INITIAL;

    /**
     * Baseline for the step distance; it is kept across a pause, so on resume the gap from the
     * pause point to the first new fix is added.
     */
    private Location lastLocation = null;
    /**
     * Total accepted distance in metres.
     */
    private double distance = 0;

    private GpsUpdateReceiver gpsUpdateReceiver;
    private IntentFilter locationUpdateFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gps);

        ButterKnife.bind(this);

        // Both calls use the bound views, so they must run after ButterKnife.bind.
        setupButtons();
        changeVisibility();
        setSupportActionBar(toolbar);
        // Habilitar o botão voltar no toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            //Coloca uma ação ao clicar no botão voltar do toolbar
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        polylineOptions = new PolylineOptions().clickable(false);
        polylineOptions.color(getResources().getColor(R.color.polyline));

        mapFragment = (SupportMapFragment) getSupportFragmentManager()
            .findFragmentById(R.id.map);
        // The map arrives asynchronously; mMap stays null until onMapReady.
        mapFragment.getMapAsync(this);

        gpsUpdateReceiver = new GpsUpdateReceiver(this);
        locationUpdateFilter = new IntentFilter(Configurations.INTENT_GPS_LOCATION_UPDATE);
        locationUpdateFilter.addCategory(Intent.CATEGORY_DEFAULT);
    }

    @Override
    public void onBackPressed() {
        // Stops the service and receiver before the screen closes.
        stopLocationService();
        super.onBackPressed();
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Updates arriving in any state other than RUNNING, such as late broadcasts after a pause,
        // are dropped.
        if (locationResult != null && screenState.equals(ScreenState.RUNNING)) {
            Location currentPosition = locationResult.getLastLocation();
            // distanceTo returns metres; the first fix has no baseline and counts as zero.
            double stepDistance = (lastLocation != null) ? lastLocation.distanceTo(currentPosition) : 0D;

            // Ignore movements shorter than 3 meters, except for the first point
            if (stepDistance >= 3D || lastLocation == null) {
                distance += stepDistance;
                renderPoint(new LatLng(currentPosition.getLatitude(), currentPosition.getLongitude()));
                // Only accepted fixes move the baseline, so small drift adds up: fixes 2 m and
                // then 4 m from the last accepted point skip the first and add 4 m for the second.
                lastLocation = currentPosition;
            }
        }
    }

    private void initLocationService() {
        // Both are null only before onCreate assigns them.
        if (gpsUpdateReceiver == null || locationUpdateFilter == null) {
            return;
        }

        // Without fine location permission a request is shown and nothing is started.
        if (!canRequestUpdates()) {
            return;
        }

        try {
            Intent intent = new Intent(GpsActivity.this, GpsNavigationService.class);
            // From Android O on the service has to be started in the foreground
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

            // Registered as not exported, so broadcasts from other apps are not delivered to it.
            ContextCompat.registerReceiver(this, gpsUpdateReceiver, locationUpdateFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);

        } catch(Exception e) {
            // A failure to start the service or register the receiver is printed and otherwise
            // ignored.
            e.printStackTrace();
        }
    }

    /**
     * Reached from the stop button, back and onDestroy, so it can run when the receiver is not
     * registered; unregisterReceiver then throws, and the catch absorbs it.
     */
    private void stopLocationService() {
        if (gpsUpdateReceiver == null) {
            return;
        }

        try {
            Intent intent = new Intent(this, GpsNavigationService.class);
            stopService(intent);

            unregisterReceiver(gpsUpdateReceiver);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relies on onMapReady having set mMap; each call redraws a polyline through all points so
     * far.
     */
    private void renderPoint(LatLng location) {
        polylineOptions.add(location);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, currentZoom));
        // Adds a polyline with all points so far. polyline keeps the latest one; the conclude
        // button encodes the same points from polylineOptions, which exist even before any fix.
        polyline = mMap.addPolyline(polylineOptions);
        // Converts metres to kilometres with two decimals, for example 1234.5 m shows as 1.23 Km;
        // the decimal separator follows the default locale.
        distanceTextView.setText(String.format("%.2f Km", distance / 1000D));
    }

    /**
     * Must run after every change of screenState so the controls match the state.
     */
    private void changeVisibility() {

        switch (screenState) {
            case INITIAL:
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
                concludeButton.setVisibility(View.GONE);

                infoTextView.setTextAppearance(R.style.style_info_text_initial);
                infoTextView.setText(getString(R.string.info_text_view_gps));
                infoTextView.setBackgroundColor(getResources().getColor(R.color.white));

                distanceTextView.setTextAppearance(R.style.style_distance);

                break;
            case RUNNING:
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
                concludeButton.setVisibility(View.GONE);

                infoTextView.setText(getString(R.string.gps_recording_route));
                infoTextView.setTextAppearance(R.style.style_info_text_runing);
                infoTextView.setBackgroundColor(getResources().getColor(R.color.white));

                distanceTextView.setTextAppearance(R.style.style_distance);

                // Markers drawn at the previous pause are cleared when recording resumes.
                removeMarkers();

                break;
            case PAUSED:
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                concludeButton.setVisibility(View.VISIBLE);

                infoTextView.setText(getString(R.string.gps_stopped));
                infoTextView.setTextAppearance(R.style.style_info_text_stoped);
                infoTextView.setBackgroundColor(getResources().getColor(R.color.amarelo_salvar));

                distanceTextView.setTextAppearance(R.style.style_distance_stoped);

                List<LatLng> points = polylineOptions.getPoints();
                // Markers appear only with three or more points.
                if (points.size() > 2) {
                    LatLng endPoint = points.get(points.size()-1);
                    LatLng startPoint = points.get(0);
                    // The argument order, end before start, matches the addMarkers parameters.
                    addMarkers(endPoint, startPoint);
                }

                break;
        }

    }

    private void setupButtons() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("android/newroute/startTracking");
                // Permission is checked before the state changes, so a missing permission leaves
                // the screen in INITIAL.
                if (canRequestUpdates()) {
                    screenState = ScreenState.RUNNING;
                    changeVisibility();
                    initLocationService();
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("android/newroute/stopTracking");
                screenState = ScreenState.PAUSED;
                changeVisibility();
                stopLocationService();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("android/newroute/resumeTracking");
                screenState = ScreenState.RUNNING;
                changeVisibility();
                initLocationService();
            }
        });

        concludeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Amplitude.getInstance().logEvent("android/newroute/finishTracking");
                // Reuses the intent that launched this screen as the result and adds the encoded
                // points under "polyline"; with no points the encoder receives an empty list.
                Intent intent = GpsActivity.this.getIntent();
                intent.putExtra("polyline", MapUtils.encodePolyline(polylineOptions.getPoints()));

                GpsActivity.this.setResult(RESULT_OK, intent);
                GpsActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed while recording, without back, releases the receiver and service.
        stopLocationService();
        super.onDestroy();
    }

    /** Called when the map is ready. */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Restores the default zoom whenever a map is delivered.
        currentZoom = DEFAULT_ZOOM;
    }

    /**
     * Returns true only when fine location is granted; otherwise it asks for it and returns false,
     * so the triggering action does nothing until a later attempt.
     */
    private boolean canRequestUpdates() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Configurations.REQUEST_CHECK_LOCATION_PERMISSION);

            return false;
        }
        return true;
    }

    private void addMarkers(LatLng endPoint, LatLng startPoint) {
        MarkerOptions markerEnd = new MarkerOptions().position(endPoint).draggable(false);
        markerEnd.icon(BitmapDescriptorFactory.fromBitmap(
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_finish_flag_36dp)));
        // Centres both icons on their points.
        markerEnd.anchor(0.5f, 0.5f);

        MarkerOptions markerStart = new MarkerOptions().position(startPoint).draggable(false);
        markerStart.icon(BitmapDescriptorFactory.fromBitmap(
            BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_blue_24dp)));
        markerStart.anchor(0.5f, 0.5f);

        // The added markers are kept so removeMarkers can take them off the map.
        this.markerEnd = mMap.addMarker(markerEnd);
        this.markerStart = mMap.addMarker(markerStart);
    }

    private void removeMarkers() {
        if (markerStart != null) {
            markerStart.remove();
            markerStart = null;
        }

        if (markerEnd != null) {
            markerEnd.remove();
            markerEnd = null;
        }
    }

}
