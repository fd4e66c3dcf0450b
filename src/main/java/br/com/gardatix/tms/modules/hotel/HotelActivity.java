/*
 * Shows the user's position and a set of hotels on a map, and for a tapped hotel opens a sliding
 * panel and draws a walking route to it. onCreate binds the views and prepares the location
 * receiver, and the map arrives later through onMapReady. From onResume a LocationService is
 * started and its broadcasts are received until onStop. The first fix, whether it arrives before
 * or after the map, places the own-location marker and circle and starts the hotel search. If no
 * fix comes within 15 seconds, a timer searches anyway. Hotel markers map back to hotels by marker
 * id, and the back button steps the panel down before leaving.
 */
package br.com.gardatix.tms.modules.hotel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.managers.HotelQuandoManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.models.HotelQuando;
import br.com.gardatix.tms.services.LocationService;

import butterknife.ButterKnife;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.RouteException;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HotelActivity extends Activity implements OnMapReadyCallback {

    public Toolbar toolbar;

    public SlidingUpPanelLayout slidingLayout;

    /**
     * Set by showHotelDetails; onResume reads it to choose between a collapsed and a hidden panel.
     */
    private HotelQuando hotelQuandoSelecionado;
    private LocationUpdateReceiver locationUpdateReceiver;
    private IntentFilter locationUpdateFilter;
    /**
     * Keyed by Marker.getId() of each hotel marker so the click listener can find the hotel, and
     * so it can tell hotel markers from the own-location marker.
     */
    private LinkedHashMap<String, HotelQuando> hoteis;
    /**
     * Markers from the latest search; each completed search removes them from the map and starts a
     * new list.
     */
    private ArrayList<Marker> markers;
    /**
     * Shared by the location-wait dialog and the search dialog; whichever was shown last is the
     * one a later dismiss closes.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Null until the first broadcast with a location; while it is null and mMap is set, the next
     * fix is treated as the first.
     */
    private Location currentLocation;
    private HotelQuandoManager hotelQuandoManager;
    private Marker markerMyLocation;
    private Handler checkLocationHandler;
    /**
     * The 15-second fallback search; the receiver removes it and sets it to null as soon as any
     * location broadcast arrives.
     */
    private Runnable checkLocationRunnable;
    private Polyline currentPolyline;
    /**
     * Null until onMapReady; placeMarker and the receiver's first-fix work depend on it being set.
     */
    private GoogleMap mMap;
    private Marker markerSelecionado;
    private Circle circleMyLocation;
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel);

        // Must run before the toolbar and slidingLayout are used below, since only the binding fills
        // those fields.
        ButterKnife.bind(this);

        hotelQuandoManager = new HotelQuandoManager();
        this.hoteis = new LinkedHashMap<>();
        this.markers = new ArrayList<>();

        this.locationUpdateReceiver = new LocationUpdateReceiver();
        // Registered in initLocationService, so the broadcast must carry this action and the
        // default category to reach the receiver.
        this.locationUpdateFilter = new IntentFilter(Configurations.INTENT_ACTION_LOCATION_UPDATE);
        this.locationUpdateFilter.addCategory(Intent.CATEGORY_DEFAULT);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Color.parseColor throws IllegalArgumentException if the string from getCorAgencia is
            // not a colour it can parse, which would end onCreate.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            toolbar.setTitle(R.string.screen_label_route);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later with the map; until then mMap stays null.
        mapFragment.getMapAsync(this);

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Any move to ANCHORED is turned straight into COLLAPSED, so the panel does not
                // rest at the anchor point.
                if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    HotelActivity.this.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the panel after returning to the screen: collapsed while a hotel is selected,
        // hidden otherwise.
        if (this.hotelQuandoSelecionado != null) {
            this.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            this.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        // Runs on every resume; the permission flag keeps this from asking again after the first
        // request.
        initLocationService();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, for example without permission; the catch in stopLocationService absorbs it.
        stopLocationService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A fallback search still pending must not run on a screen that is gone.
        if (this.checkLocationRunnable != null) {
            this.checkLocationHandler.removeCallbacks(this.checkLocationRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        // Back works in steps: an expanded or anchored panel collapses; a collapsed panel hides
        // and drops the selection and route; only with the panel hidden does the screen close.
        if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        } else if (slidingLayout != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            cleanMarker(markerSelecionado);
            removeRoute(currentPolyline);
            // Cleared so a later call does not try to remove the same polyline again.
            currentPolyline = null;

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is still null on this call, so this branch runs only when a fix came before the
        // map; it then zooms to level 12 on that fix.
        if (this.currentLocation != null && this.mMap == null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude()), 12));

        } else {
            // Without a location fix after the timeout, search hotels anyway
            this.checkLocationHandler = new Handler(Looper.getMainLooper());
            this.checkLocationRunnable = new Runnable() {
                @Override
                public void run() {
                    HotelActivity.this.ringProgressDialog.dismiss();
                    searchHotels();
                }
            };
            // 15 * 1000 ms gives 15 seconds for a fix before the search runs without one.
            this.checkLocationHandler.postDelayed(this.checkLocationRunnable, 15 * 1000);
            this.ringProgressDialog = ProgressDialog.show(HotelActivity.this, "Encontrando sua localização", "Se possível, fique em um local externo para que possamos encontrar sua localização com mais facilidade.", true);
            // Not cancelable, so the user waits until a fix or the timeout dismisses it.
            this.ringProgressDialog.setCancelable(false);
        }

        // Set only after the branch above, which relies on mMap being null to recognise the first
        // call.
        this.mMap = googleMap;
        this.mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        this.mMap.getUiSettings().setMapToolbarEnabled(false);
        this.mMap.getUiSettings().setTiltGesturesEnabled(false);

        // A fix that came before the map gets here what the receiver gives the first fix after
        // it: the own-location marker and circle, and the search.
        if (this.currentLocation != null) {
            LatLng latLong = new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
            this.markerMyLocation = placeMarker(latLong, false, 3);
            // Radius 250 is in metres. Fill and stroke share one colour and differ only in the
            // leading alpha byte, so the fill is fainter than the outline.
            this.circleMyLocation = mMap.addCircle(new CircleOptions().center(latLong).radius(250).strokeWidth(3f).fillColor(Color.parseColor("#3f02acd0")).strokeColor(Color.parseColor("#9f02acd0")));
            searchHotels();
        }

        this.mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The own-location marker has no hotel behind it, so it keeps its icon and
                // opens nothing.
                if (!hoteis.containsKey(marker.getId())) {
                    return false;
                }
                // The previous selection goes back to the green circle before this marker gets the
                // red pin, which is anchored at its tip like type 0 in placeMarker.
                cleanMarker(markerSelecionado);
                marker.setIcon(getMarkerIcon(0));
                marker.setAnchor(0.5f, 0.9f);
                markerSelecionado = marker;
                showHotelDetails(hoteis.get(marker.getId()));

                // Returning false keeps the map's default marker behaviour of moving the camera
                // and showing the info window.
                return false;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Configurations.REQUEST_CHECK_LOCATION_PERMISSION) {
            // Only a single granted result restarts location. After a denial, the fallback timer
            // from onMapReady still runs the search once its 15 seconds pass.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocationService();
            }
        }
    }

    /**
     * If permission is missing, it is requested (only the first time) and false is returned. The
     * answer comes back through onRequestPermissionsResult.
     */
    private boolean canRequestUpdates() {
        if (ActivityCompat.checkSelfPermission(HotelActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asked once per screen: the request pauses and resumes the screen, and onResume would
            // ask again after a denial.
            if (!this.permissionRequested) {
                this.permissionRequested = true;
                ActivityCompat.requestPermissions(HotelActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, Configurations.REQUEST_CHECK_LOCATION_PERMISSION);
            }
            return false;
        }
        return true;
    }

    private void initLocationService() {
        // Both are created in onCreate, which runs before onResume, so this guard passes in normal
        // use.
        if (this.locationUpdateReceiver == null || this.locationUpdateFilter == null) return;

        if (!canRequestUpdates()) return;

        try {
            startService(new Intent(this, LocationService.class));
            registerReceiver(this.locationUpdateReceiver, this.locationUpdateFilter);

        } catch (Exception e) {
            // A failure here is only logged; no fixes then arrive, and the fallback timer's search
            // covers the wait.
            e.printStackTrace();
        }
    }

    private void stopLocationService() {
        if (this.locationUpdateReceiver == null) return;

        try {
            stopService(new Intent(this, LocationService.class));
            unregisterReceiver(this.locationUpdateReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires mMap; every caller runs after onMapReady has set it.
     */
    private Marker placeMarker(LatLng latLng, boolean draggable, int markerType) {
        MarkerOptions options = new MarkerOptions()
                .position(latLng)
                .draggable(draggable);

        // Types 0 and 2 are pin icons, anchored near their bottom so the tip sits on the position;
        // the other types are circles centred on it.
        if (markerType == 0 || markerType == 2) {
            options.icon(getMarkerIcon(markerType)).anchor(0.5f, 0.9f);

        } else {
            options.icon(getMarkerIcon(markerType)).anchor(0.5f, 0.5f);
        }

        return mMap.addMarker(options);
    }

    private BitmapDescriptor getMarkerIcon(int markerType) {
        // Type 0 is the selected hotel (red pin), 1 an unselected hotel (green circle), and 3 the
        // user's position (blue circle). Any unknown type falls back to the green circle. The
        // bitmap is decoded again on every call.
        if (markerType == 0) {
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_marker_red_2));

        } else if (markerType == 1) {
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_circle_green_24dp));

        } else if (markerType == 2) {
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_place_green_36dp));

        } else if (markerType == 3) {
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_circle_blue_24dp));

        } else {
            return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_circle_green_24dp));
        }
    }

    private void searchHotels() {
        // Can run twice: first from the fallback timer, then again when a late first fix arrives.
        // The second run replaces the markers of the first.
        this.ringProgressDialog = ProgressDialog.show(HotelActivity.this, "Pesquisando hotéis", "Por favor, aguarde enquanto pesquisamos hotéis próximos à você.", true);
        this.ringProgressDialog.setCancelable(false);

        this.hotelQuandoManager.searchHotels(new Manager.Callback() {
            @Override
            public void onComplete(int status, Bundle data) {
                // Markers are cleared before the status check, so a failed search also leaves the
                // map without hotel markers.
                if (HotelActivity.this.markers != null && HotelActivity.this.markers.size() > 0) {
                    for (Marker m : HotelActivity.this.markers) {
                        m.remove();
                    }
                }

                HotelActivity.this.markers = new ArrayList<>();
                HotelActivity.this.ringProgressDialog.dismiss();

                // With RESULT_FIRST_USER the callback stops here, after the dialog has been
                // dismissed and with no markers placed.
                if (status == RESULT_FIRST_USER) {
                    return;
                }

                try {
                    // If EXTRA_ITEMS is absent, the list is null. The loop then throws
                    // NullPointerException, the catch logs it, and the map stays empty.
                    ArrayList<HotelQuando> hoteisEncontrados = (ArrayList<HotelQuando>) data.getSerializable(Configurations.EXTRA_ITEMS);

                    for (HotelQuando h : hoteisEncontrados) {
                        Marker m = placeMarker(new LatLng(h.getLatitude(), h.getLongitude()), false, 1);
                        HotelActivity.this.markers.add(m);
                        // Entries are only added, so ids from markers removed by earlier searches
                        // stay in the map.
                        HotelActivity.this.hoteis.put(m.getId(), h);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The route starts at currentLocation, so without a fix (after the fallback search) only the
     * panel is shown. The route is computed asynchronously.
     */
    private void showHotelDetails(HotelQuando hotelQuando) {
        this.hotelQuandoSelecionado = hotelQuando;
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        if (this.currentLocation == null) {
            return;
        }

        LatLng start = new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
        LatLng end = new LatLng(hotelQuando.getLatitude(), hotelQuando.getLongitude());

        // Walking directions from the current fix to the hotel; the result arrives in the listener
        // below.
        Routing routing = new Routing.Builder()
                .travelMode(AbstractRouting.TravelMode.WALKING)
                .withListener(new RoutingListener() {
                    @Override
                    public void onRoutingFailure(RouteException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onRoutingStart() {
                    }

                    @Override
                    public void onRoutingSuccess(ArrayList<Route> routes, int shortestRouteIndex) {
                        // Clearing first means at most one route polyline is on the map after a
                        // success.
                        removeRoute(HotelActivity.this.currentPolyline);
                        HotelActivity.this.currentPolyline = null;

                        // Checks that the shortest-route index lies within the list and that the
                        // map exists before drawing.
                        if (shortestRouteIndex > -1 && routes != null && routes.size() > shortestRouteIndex && mMap != null) {
                            PolylineOptions polyOptions = routes.get(shortestRouteIndex).getPolyOptions();
                            polyOptions.color(Configurations.COLOR_PURPLE_1_TRANSPARENT);

                            HotelActivity.this.currentPolyline = mMap.addPolyline(polyOptions);

                            // Fits the camera to the route's bounds with 100 pixels of padding on
                            // each side.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(routes.get(shortestRouteIndex).getLatLgnBounds(), 100));
                        }
                    }

                    @Override
                    public void onRoutingCancelled() {
                    }
                })
                .waypoints(start, end)
                .build();
        routing.execute();
    }

    private void removeRoute(Polyline polyline) {
        if (polyline != null) {
            polyline.remove();
        }
    }

    private void cleanMarker(Marker marker) {
        if (marker != null) {
            // Restores the unselected look: the green circle with a centred anchor, the same as
            // placeMarker gives type 1.
            marker.setIcon(getMarkerIcon(1));
            marker.setAnchor(0.5f, 0.5f);
        }
    }

    /**
     * Inner class so it can read and change the activity's map, timer and location fields
     * directly.
     */
    public class LocationUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(Configurations.EXTRA_LOCATION)) {
                // Any broadcast carrying the extra cancels the fallback timer, even if the
                // location in it is null.
                if (HotelActivity.this.checkLocationRunnable != null) {
                    HotelActivity.this.checkLocationHandler.removeCallbacks(checkLocationRunnable);
                    HotelActivity.this.checkLocationRunnable = null;
                }

                Location location = (Location) intent.getExtras().get(Configurations.EXTRA_LOCATION);

                // First-fix work runs once: it needs no earlier fix and a ready map. A fix that
                // comes before the map is only stored here, and onMapReady does the rest.
                if (HotelActivity.this.currentLocation == null && HotelActivity.this.mMap != null && location != null) {
                    // Closes the location-wait dialog that onMapReady showed. If the fallback
                    // search already ran, this closes the search dialog instead, and a second
                    // search follows.
                    ringProgressDialog.dismiss();
                    LatLng latLong = new LatLng(location.getLatitude(), location.getLongitude());
                    HotelActivity.this.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLong, 12));
                    HotelActivity.this.markerMyLocation = placeMarker(latLong, false, 3);
                    HotelActivity.this.circleMyLocation = mMap.addCircle(new CircleOptions()
                        .center(latLong)
                        .radius(250)
                        .strokeWidth(3f)
                        .fillColor(Color.parseColor("#3f02acd0"))
                        .strokeColor(Color.parseColor("#9f02acd0")));
                    searchHotels();
                }

                // Each broadcast replaces the stored fix that later routes start from. The
                // own-location marker and circle stay where the first fix put them.
                HotelActivity.this.currentLocation = location;
            }
        }
    }

}
