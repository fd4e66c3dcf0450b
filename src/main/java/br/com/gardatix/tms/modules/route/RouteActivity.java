/*
 * Lets the user build a trip between two points and saves it as an expense whose value is distance
 * times price per unit. The points come from place autocomplete, the current location or a
 * recorded GPS track. onCreate wires views and the RouteMenu; LocationService broadcasts feed
 * LocationUpdateReceiver; calculateRoute asks RoutesManager for a route. plotRoute draws the route
 * on the Google map, fills the summary and calls updateTotalValue. saveRoute validates and stores
 * the route, then saveExpense stores the expense and finishes with it as the result. An expense
 * that is both synced and corporate opens read-only: no editing listeners are attached to the
 * views or the map.
 */
package br.com.gardatix.tms.modules.route;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import br.com.gardatix.oldtms.managers.DataManager;
import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.managers.PlacesManager;
import br.com.gardatix.tms.managers.RoutesManager;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.PaymentMethod;
import br.com.gardatix.tms.models.RefundType;
import br.com.gardatix.tms.models.Route;
import br.com.gardatix.tms.models.Vendor;
import br.com.gardatix.tms.modules.route.gps.GpsActivity;
import br.com.gardatix.tms.services.LocationService;
import br.com.gardatix.tms.utils.DeviceUtil;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.utils.MapUtils;
import br.com.gardatix.tms.utils.NumbersUtil;
import br.com.gardatix.tms.utils.StringUtils;
import br.com.gardatix.tms.views.TextView;
import br.com.gardatix.tms.views.TextViewBold;
import br.com.gardatix.tms.widgets.GpsDialog;
import br.com.gardatix.tms.widgets.RouteMenu;

import butterknife.ButterKnife;

import com.amplitude.api.Amplitude;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class RouteActivity extends Activity implements OnMapReadyCallback {

    /**
     * This field and the view fields below are assigned by RouteActivity$$ViewBinder during
     * ButterKnife.bind in onCreate, which is why they are not private. They are null before that
     * call and after unbind.
     */
    public Toolbar toolbar;
    /***************** VIEWS **************************/
    ImageView imgMyLocationStart;
    ImageView imgMyLocationEnd;
    ImageView imgStart;
    ImageView imgEnd;
    ImageView imgDistance;
    TextView textViewAddressStart;
    TextView textViewAddressEnd;
    TextView duration;
    TextView distance;
    TextView sumaryUnits;
    TextViewBold more;
    View resume;
    TextView textViewAlert;

    /******************** MAP CONTROLS *******************/
    private GoogleMap mMap;
    /**
     * Markers the user adds by long-pressing the map. calculateRoute sends their positions in list
     * order as "lat,lng" strings. Clicking one removes it from the list and from the map.
     */
    private ArrayList<Marker> waypoints;
    /**
     * The route line and the start and end markers are replaced on each plotRoute call, which
     * first removes the old ones from the map.
     */
    private Polyline polyline;
    private Marker markerStart;
    private Marker markerEnd;
    /**
     * The current-location marker and circle are drawn only by the receiver, while no route
     * exists. plotRoute removes them, so they disappear once a route is shown.
     */
    private Marker markerMyLocation;
    private Circle circleMyLocation;

    /**
     * Null until a route is loaded in edit mode, returned by calculateRoute or built from a GPS
     * track. Map gestures, updateTotalValue and saveRoute all do nothing while it is null.
     */
    private Route route;
    private DataHelper dataHelper;
    private Expense expense;
    private ExpenseDatabase database;
    private Vendor vendor;
    /**
     * Either "lat,lng" text from a pick or the current location, or the address text plotRoute
     * copies from the route. calculateRoute needs both to be non-empty.
     */
    private String startAddress;
    private String endAddress;
    /**
     * Set once a GPS track has been returned. From then on, picking an address only updates its
     * field and no longer requests a new route.
     */
    private boolean isUsingGps;

    private RouteMenu routeMenu;
    private Category selectedCategory;
    /**
     * Stamped onto every route by plotRoute and used as the fallback in updateTotalValue; nothing
     * in this class changes it.
     */
    private String units = "KM";
    private DataManager dataManager;
    private Location currentLocation;
    /**
     * They record which address field currently holds the current location, so that picking a
     * place for that field can make the my-location icons usable again.
     */
    private boolean isMyLocationStart;
    private boolean isMyLocationEnd;
    /**
     * Keeps canRequestUpdates from asking for permission more than once while this screen exists.
     */
    private boolean permissionRequested;

    Button gpsButton;
    Button discardButton;
    Button saveButton;
    /**
     * Only created in the editable branch of onCreate. findAddress uses it for GPS tracks, which
     * can only be started from that same branch.
     */
    private Geocoder mGeocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        // Must run before any view field is touched, since every line below reads fields that the
        // binder assigns.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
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

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so mMap can still be null here. plotRoute stops
        // after filling the address texts until it is set, and onMapReady draws that route.
        mapFragment.getMapAsync(this);
        // Opened before getCurrencies and getRefundTypes, which read from it further down in this
        // method.
        initDatabase(this);
        dataHelper = new DataHelper(this);

        // An expense in the extras means edit mode. onResume then loads its route by guid, once.
        if (getIntent().hasExtra(Configurations.EXTRA_EXPENSE)) {
            expense = (Expense) getIntent().getExtras().get(Configurations.EXTRA_EXPENSE);
            if (expense != null) {
                vendor = expense.getVendor();
            }
        }

        // initLocationService returns early while these are null, so location updates can only
        // start once this method has created them.
        locationUpdateReceiver = new LocationUpdateReceiver();
        locationUpdateFilter = new IntentFilter(Configurations.INTENT_ACTION_LOCATION_UPDATE);
        locationUpdateFilter.addCategory(Intent.CATEGORY_DEFAULT);
        waypoints = new ArrayList<>();
        // getCompoundDrawables returns left, top, right, bottom, so index 0 tints the alert's left
        // icon and index 2 tints the right icon of "more".
        textViewAlert.getCompoundDrawables()[0].setColorFilter(Configurations.COLOR_RED, PorterDuff.Mode.MULTIPLY);
        more.getCompoundDrawables()[2].setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        imgStart.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        imgEnd.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        imgDistance.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        imgMyLocationStart.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        imgMyLocationEnd.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        // Both icons stay hidden until LocationUpdateReceiver gets the first fix. The click
        // handlers below ignore an invisible icon.
        imgMyLocationStart.setVisibility(View.INVISIBLE);
        imgMyLocationEnd.setVisibility(View.INVISIBLE);
        // Closing the menu runs setKmValue, which applies the category rule to the price and
        // currency fields.
        routeMenu = new RouteMenu(this, new RouteMenu.Callback() {
            @Override
            public void onClose() {
                setKmValue();
            }
        });
        resume.setVisibility(View.GONE);
        // The screen is editable unless the expense is both synced and corporate. In that case the
        // address, my-location, save, discard and GPS listeners are never attached, and mGeocoder
        // stays null.
        if (expense == null || !expense.isSync() || !expense.isCorporate()) {
            routeMenu.setKmPriceWatcher();
            routeMenu.setCurrencyAutoComplete();
            textViewAddressStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtil.vibrate(RouteActivity.this);
                    // The chosen place comes back in onActivityResult under
                    // REQUEST_CODE_ADDRESS_START, which stores its coordinates and recalculates
                    // the route.
                    Autocomplete.IntentBuilder autocompleteIntentBuider = PlacesManager.getInstance().getAutocompleteIntentBuilder(getApplicationContext());
                    startActivityForResult(autocompleteIntentBuider.build(getApplicationContext()), Configurations.REQUEST_CODE_ADDRESS_START);
                }
            });
            textViewAddressEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtil.vibrate(RouteActivity.this);
                    Autocomplete.IntentBuilder autocompleteIntentBuider = PlacesManager.getInstance().getAutocompleteIntentBuilder(getApplicationContext());
                    startActivityForResult(autocompleteIntentBuider.build(getApplicationContext()), Configurations.REQUEST_CODE_ADDRESS_END);
                }
            });
            imgMyLocationStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DeviceUtil.isInternetAvailable(RouteActivity.this)) {
                        return;
                    }
                    // An invisible icon means that no fix has arrived yet or that one field
                    // already uses the current location.
                    if (imgMyLocationStart.getVisibility() == View.INVISIBLE) {
                        return;
                    }
                    DeviceUtil.vibrate(RouteActivity.this);
                    textViewAddressStart.setText(getString(R.string.label_my_current_location));
                    // Gives calculateRoute coordinates as "lat,lng" text, while the field itself
                    // shows the "my current location" label.
                    startAddress = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                    Application.trackAction("Click", "UseMyLocation");
                    calculateRoute();
                    // Both icons are hidden so that only one field can use the current location at
                    // a time. The flags below record which field that is.
                    imgMyLocationStart.setVisibility(View.INVISIBLE);
                    imgMyLocationEnd.setVisibility(View.INVISIBLE);
                    isMyLocationStart = true;
                    isMyLocationEnd = false;
                }
            });

            imgMyLocationEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!DeviceUtil.isInternetAvailable(RouteActivity.this)) {
                        return;
                    }
                    if (imgMyLocationEnd.getVisibility() == View.INVISIBLE) {
                        return;
                    }
                    DeviceUtil.vibrate(RouteActivity.this);
                    textViewAddressEnd.setText(getString(R.string.label_my_current_location));
                    endAddress = currentLocation.getLatitude() + "," + currentLocation.getLongitude();
                    Application.trackAction("Click", "UseMyLocation");
                    calculateRoute();
                    imgMyLocationStart.setVisibility(View.INVISIBLE);
                    imgMyLocationEnd.setVisibility(View.INVISIBLE);
                    isMyLocationStart = false;
                    isMyLocationEnd = true;
                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("android/newroute/btnSave");
                    Application.trackAction("Click", "SaveRoute");
                    saveRoute();
                }
            });
            discardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("android/newroute/btnDelete");
                    // Builds a title-case button label from the discard string: for example
                    // "DISCARD" becomes "D" plus "iscard", giving "Discard".
                    new AlertDialog.Builder(RouteActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.discard_confirm_title)).setMessage(getString(R.string.discard_confirm_message)).setPositiveButton(getString(R.string.discard).substring(0, 1).toUpperCase() + getString(R.string.discard).toLowerCase().substring(1), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Amplitude.getInstance().logEvent("android/newroute/btnDeleteRoute");
                            // The discard button only becomes visible after plotRoute has set
                            // polyline and both markers, and this handler hides it again, so the
                            // removals below never meet a null.
                            saveButton.setVisibility(View.GONE);
                            discardButton.setVisibility(View.GONE);
                            gpsButton.setVisibility(View.VISIBLE);
                            textViewAddressStart.setText("");
                            textViewAddressEnd.setText("");
                            polyline.remove();
                            markerStart.remove();
                            markerEnd.remove();
                        }

                    })

                            .setNegativeButton(getString(R.string.label_cancel), null).show();
                }
            });

            mGeocoder = new Geocoder(this, Locale.getDefault());
            gpsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Amplitude.getInstance().logEvent("android/newroute/useGPS");
                    Intent intent = new Intent(RouteActivity.this, GpsActivity.class);
                    // The recorded track comes back in onActivityResult under
                    // REQUEST_CODE_GPS_TRACKER as an encoded "polyline" extra.
                    startActivityForResult(intent, Configurations.REQUEST_CODE_GPS_TRACKER);
                    overridePendingTransition(R.anim.bottom_up_in, R.anim.top_down_out);
                }
            });
        }
        // Attached outside the editable branch, so the menu can still be opened for a read-only
        // expense.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtil.vibrate(RouteActivity.this);
                DeviceUtil.hideSoftKeyboard(RouteActivity.this);
                routeMenu.showMenu(true);
            }
        });
        setCurrencyView(getCurrencies());
        routeMenu.setRefundTypes(getRefundTypes());

        // Defaults for a new expense. The currency starts from the device locale and refund is on.
        // A logged-in user with corporate categories gets the default currency and a corporate
        // expense instead.
        if (expense == null) {
            expense = new Expense();
            routeMenu.setCurrency(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
            routeMenu.setRefundType(true);
            routeMenu.showCorporate(dataHelper.isUsuarioLogado());
            if (dataHelper.isUsuarioLogado() && routeMenu.hasCorporateCategories()) {
                routeMenu.setCurrency(dataHelper.getMoedaPadrao());
                expense.setCorporate(true);
                routeMenu.checkIsCorporateFields(true);
            } else {
                routeMenu.setCurrency(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
                expense.setCorporate(false);
                routeMenu.checkIsCorporateFields(false);
            }
            // The price per unit starts from the value saveExpense last stored through
            // dataHelper.setKmValue.
            routeMenu.setKmPrice(FormatterUtil.formatCurrency(dataHelper.getKmValue()));
            routeMenu.setPriceFor(getString(R.string.label_price_for) + " KM");
            sumaryUnits.setText("KM");
            routeMenu.setTotal(FormatterUtil.formatCurrency(0d));
        }
        dataManager = new DataManager();
        showGpsBanner();
    }

    private void showGpsBanner() {
        // The banner dialog is shown only when DataManager's stored flag allows it.
        if (!dataManager.getShowGpsBanner(this)) {
            return;
        }
        GpsDialog dialog = new GpsDialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The alert view doubles as a connectivity warning: it is shown while no connection is
        // available at resume time.
        if (DeviceUtil.isInternetAvailable(this)) {
            textViewAlert.setVisibility(View.GONE);
        } else {
            textViewAlert.setVisibility(View.VISIBLE);
        }
        // Started on every resume and stopped in onStop, so location broadcasts are only received
        // while the screen is visible.
        initLocationService();
        if (getIntent().hasExtra(Configurations.EXTRA_EXPENSE)) {
            Application.trackScreen("EditRoute");
            // Loaded once: a later resume, back from a place search or a GPS track, keeps the
            // route and values the user has changed since.
            if (route != null) {
                return;
            }
            RoutesManager manager = new RoutesManager();
            // RESULT_FIRST_USER means the route could not be loaded. The screen then closes with
            // RESULT_CANCELED instead of showing an empty edit form.
            manager.getRoute(expense.getRoute().getGuid(), this, new Manager.Callback() {
                @Override
                public void onComplete(int resultCode, Bundle result) {
                    if (resultCode == Activity.RESULT_FIRST_USER) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        return;
                    }
                    route = (Route) result.getSerializable(Configurations.EXTRA_SELECTED_ITEM);
                    routeMenu.setTotal(FormatterUtil.formatCurrency(expense.getValue()));
                    sumaryUnits.setText(route.getUnits());
                    routeMenu.setPriceFor(getString(R.string.label_price_for) + " " + route.getUnits());
                    routeMenu.setCurrency(expense.getCurrency());

                    routeMenu.setKmPrice(FormatterUtil.formatCurrency(route.getKmvalue()));
                    routeMenu.setDate(expense.getDate());
                    routeMenu.setRefundType(expense.isRefundable());
                    routeMenu.setDescription(expense.getDescription());
                    selectedCategory = expense.getCategory();
                    routeMenu.setCorporate(expense.isCorporate());
                    routeMenu.setCategory(selectedCategory);
                    // Category id 4 locks both the price field and the currency field, which is
                    // the same rule setKmValue applies when the menu closes.
                    if (expense.getCategory() != null && expense.getCategory().getCategoriaId() == 4) {
                        routeMenu.enableKmPrice(false);
                        routeMenu.getAutoCompleteTextViewCurrency().setEnabled(false);
                    } else {
                        routeMenu.enableKmPrice(true);
                        routeMenu.getAutoCompleteTextViewCurrency().setEnabled(true);
                    }
                    if (dataHelper.isUsuarioLogado() && routeMenu.hasCorporateCategories()) {
                        routeMenu.checkIsCorporateFields(true);
                    } else {
                        routeMenu.checkIsCorporateFields(false);
                    }
                    // Any failure while drawing is recorded to Crashlytics, so the form values set
                    // above are kept even if the map stays empty.
                    try {
                        plotRoute(route);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    routeMenu.setSync(expense.isSync());
                }
            });
        } else {
            Application.trackScreen("NewRoute");
            if (dataHelper.isUsuarioLogado() && routeMenu.hasCorporateCategories()) {
                routeMenu.checkIsCorporateFields(true);
            } else {
                routeMenu.checkIsCorporateFields(false);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu and only leaves the screen when no menu is showing.
        if (routeMenu.isShowing()) {
            routeMenu.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the database and stops location updates whenever the screen is no longer
        // visible.
        if (database != null) {
            database.close();
        }
        stopLocationService();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // This centres the map at zoom 13 only when a fix arrived before the map was ready.
        // Otherwise the receiver centres it at zoom 14 on the first fix that finds the map set.
        if (currentLocation != null && mMap == null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 13));
        }
        mMap = googleMap;
        // A route that came before the map was only written out by plotRoute; it is drawn now.
        if (route != null) {
            try {
                plotRoute(route);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // A synced corporate expense gets no map gestures, so its route cannot be changed here.
        if (expense != null && expense.isSync() && expense.isCorporate()) {
            return;
        }
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                DeviceUtil.vibrate(RouteActivity.this);
                // Pin 2 falls through to the waypoint icon, and the marker is draggable so it can
                // be moved afterwards.
                Marker marker = placeMarker(latLng, true, 2);
                waypoints.add(marker);
                Application.trackAction("LongClick", "AddWaypoint");
                // With no route yet, the waypoint is only stored; the first calculateRoute will
                // include it.
                if (route != null) {
                    calculateRoute();
                }
            }
        });
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Only waypoint markers are draggable, so a drag always moves a waypoint.
                // calculateRoute reads its new position from the same Marker object held in
                // waypoints.
                Application.trackAction("Drag", "AdjustWaypoint");
                if (route != null) {
                    calculateRoute();
                }
            }
        });
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // remove returns true only for waypoint markers, so clicks on the start, end or
                // my-location marker change nothing here.
                if (waypoints.remove(marker)) {
                    marker.remove();
                    Application.trackAction("Click", "RemoveWaypoint");
                    if (route != null) {
                        calculateRoute();
                    }
                }
                return false; //if false, execute the default behavior
            }
        });
    }

    private IntentFilter locationUpdateFilter;
    private LocationUpdateReceiver locationUpdateReceiver;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Configurations.REQUEST_CHECK_LOCATION_PERMISSION) {
            // Exactly one permission is requested, so a single granted entry is the only case that
            // restarts location updates.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocationService();
            }
        }
    }

    /**
     * Receives the fixes LocationService broadcasts under locationUpdateFilter. Every fix replaces
     * currentLocation, which the my-location click handlers read.
     */
    public class LocationUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra(Configurations.EXTRA_LOCATION)) {
                Location location = (Location) intent.getExtras().get(Configurations.EXTRA_LOCATION);
                // The checks before currentLocation is overwritten mean this block only runs for
                // the first fix that finds the map ready.
                if (currentLocation == null && mMap != null && location != null) {
                    imgMyLocationStart.setVisibility(View.VISIBLE);
                    imgMyLocationEnd.setVisibility(View.VISIBLE);
                    if (route == null) {
                        LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 14));
                        markerMyLocation = placeMarker(currentLatLng, false, 3);
                        // Circle radius is given in metres, so the ring marks 250 m around the fix
                        // in the given fill and stroke colours.
                        circleMyLocation = mMap.addCircle(new CircleOptions().center(currentLatLng).radius(250).strokeWidth(3).fillColor(Color.parseColor("#3f02acd0")).strokeColor(Color.parseColor("#9f02acd0")));
                    }
                }
                currentLocation = location;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled search or track leaves every field as
        // it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Configurations.REQUEST_CODE_ADDRESS_END:
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    // The coordinates are joined as "lat,lng" text, for example -23.5 and -46.6
                    // become "-23.5,-46.6", the form calculateRoute passes on.
                    endAddress = String.format("%s,%s", place.getLatLng().latitude, place.getLatLng().longitude);
                    textViewAddressEnd.setText(place.getAddress());
                    // A place picked for the field that held the current location frees that
                    // location again, so both icons come back.
                    if (isMyLocationEnd) {
                        imgMyLocationStart.setVisibility(View.VISIBLE);
                        imgMyLocationEnd.setVisibility(View.VISIBLE);
                        isMyLocationStart = false;
                        isMyLocationEnd = false;
                    }
                    // After a GPS track, the route comes from the track, so picking an address
                    // only updates this field's text and coordinates.
                    if (!isUsingGps) {
                        calculateRoute();
                    }
                    break;
                case Configurations.REQUEST_CODE_ADDRESS_START:
                    Place placeStart = Autocomplete.getPlaceFromIntent(data);
                    startAddress = String.format("%s,%s", placeStart.getLatLng().latitude, placeStart.getLatLng().longitude);
                    textViewAddressStart.setText(placeStart.getAddress());
                    if (isMyLocationStart) {
                        imgMyLocationStart.setVisibility(View.VISIBLE);
                        imgMyLocationEnd.setVisibility(View.VISIBLE);
                        isMyLocationStart = false;
                        isMyLocationEnd = false;
                    }
                    if (!isUsingGps) {
                        calculateRoute();
                    }
                    break;
                case Configurations.REQUEST_CODE_GPS_TRACKER:
                    // Builds the route locally from the recorded track instead of asking
                    // RoutesManager, and marks the screen as using GPS.
                    isUsingGps = true;
                    route = new Route();
                    try {
                        String encodedPolyline = data.getStringExtra("polyline");
                        route.setPolyline(encodedPolyline);
                        List<LatLng> latLngList = MapUtils.decodePolyline(encodedPolyline);
                        // An empty track makes get(0) throw; the catch below records it and
                        // nothing is drawn.
                        LatLng startPoint = latLngList.get(0);
                        LatLng endPoint = latLngList.get(latLngList.size() - 1);
                        route.setStartaddress(MapUtils.encodePolyline(Arrays.asList(startPoint)));
                        route.setEndaddress(MapUtils.encodePolyline(Arrays.asList(endPoint)));
                        // calculateDistance returns metres and the route stores kilometres; for
                        // example 2500 m is stored as 2.5.
                        double trackDistance = calculateDistance(latLngList);
                        route.setDistance(trackDistance / 1000);
                        // The geocoded address text replaces the encoded point set just above;
                        // when the lookup finds nothing, an empty string is stored.
                        route.setStartaddress(findAddress(startPoint));
                        route.setEndaddress(findAddress(endPoint));
                        plotRoute(route);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
            }
        }
    }

    private String findAddress(LatLng position) {
        try {
            // Asks for at most one result and returns that result's first address line. No result,
            // or any exception from the lookup, gives an empty string.
            List<Address> addressList = mGeocoder.getFromLocation(position.latitude, position.longitude, 1);
            if (addressList != null && !addressList.isEmpty()) {
                return addressList.stream().findFirst().get().getAddressLine(0);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";
    }

    private double calculateDistance(List<LatLng> latLngList) {
        // Sums the spherical distance in metres between each pair of consecutive points. For
        // example, legs of 100 m and 150 m give 250. A list with fewer than two points gives 0.
        double distance = 0;
        for (int i = 1; i < latLngList.size(); i++) {
            distance += SphericalUtil.computeDistanceBetween(latLngList.get(i - 1), latLngList.get(i));
        }
        return distance;
    }

    public void initDatabase(Context context) {
        // Closes any open instance first, so calling this again does not leave a second database
        // handle open.
        if (database != null) {
            database.close();
        }
        database = new ExpenseDatabase(context);
    }

    private void calculateRoute() {
        // Both ends are needed. Until then, picks and waypoint edits are only stored and no
        // request is made.
        if (startAddress == null || endAddress == null) {
            return;
        }
        if (startAddress.length() == 0 || endAddress.length() == 0) {
            return;
        }
        // A non-cancelable dialog blocks the screen until the callback dismisses it, whether the
        // request succeeds or fails.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.message_please_wait), getString(R.string.message_calculating_route), true);
        progressDialog.setCancelable(false);
        // Stays null when there are no waypoints, so the request is sent without any intermediate
        // points.
        String[] waypointsArray = null;
        if (waypoints != null && waypoints.size() > 0) {
            waypointsArray = new String[waypoints.size()];
            for (int i = 0; i < waypoints.size(); i++) {
                waypointsArray[i] = waypoints.get(i).getPosition().latitude + "," + waypoints.get(i).getPosition().longitude;
            }
        }
        RoutesManager manager = new RoutesManager();
        manager.requestRoute(startAddress, endAddress, waypointsArray, new Manager.Callback() {
            @Override
            public void onComplete(int code, Bundle data) {
                // On failure the alert view is shown and the current route and drawing are kept.
                if (code == Activity.RESULT_FIRST_USER) {
                    textViewAlert.setVisibility(View.VISIBLE);
                    progressDialog.dismiss();
                    return;
                } else {
                    // A successful answer replaces route entirely. plotRoute then redraws it and
                    // updateTotalValue stores the current price on the new object.
                    route = (Route) data.getSerializable(Configurations.EXTRA_SELECTED_ITEM);
                    if (route != null) {
                        textViewAlert.setVisibility(View.GONE);
                        try {
                            plotRoute(route);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void plotRoute(Route r) throws Error, Exception {
        // The route's own address texts overwrite both fields and the coordinates, so later
        // requests use what the route reports.
        startAddress = r.getStartaddress();
        endAddress = r.getEndaddress();
        textViewAddressStart.setText(startAddress);
        textViewAddressEnd.setText(endAddress);
        r.setUnits(units);
        if (mMap == null) {
            return;
        }

        List<LatLng> list = MapUtils.decodePolyline(r.getPolyline());
        PolylineOptions options = new PolylineOptions().addAll(list).color(getResources().getColor(R.color.polyline));
        LatLngBounds.Builder latlngBuilder = LatLngBounds.builder();
        // A route without polyline points keeps the texts set above but draws nothing and leaves
        // the summary hidden.
        if (list == null || list.size() == 0) {
            return;
        }

        for (LatLng point : list) {
            latlngBuilder.include(point);
        }

        // Every earlier overlay, including the current-location marker and circle, is removed so
        // only this route is shown.
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        if (markerStart != null) {
            markerStart.remove();
            markerStart = null;
        }
        if (markerEnd != null) {
            markerEnd.remove();
            markerEnd = null;
        }
        if (markerMyLocation != null) {
            markerMyLocation.remove();
            markerMyLocation = null;
        }
        if (circleMyLocation != null) {
            circleMyLocation.remove();
            circleMyLocation = null;
        }
        polyline = mMap.addPolyline(options);
        markerStart = placeMarker(list.get(0), false, 0);
        markerEnd = placeMarker(list.get(list.size() - 1), false, 1);
        try {
            // Fits the whole line with 200 px padding. newLatLngBounds can throw before the map
            // has been laid out, and that case is only logged.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBuilder.build(), 200));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Distance is shown with two decimals, and the duration is shown in minutes followed by
        // the minutes label.
        distance.setText(FormatterUtil.formatDouble(r.getDistance(), 2));
        duration.setText(FormatterUtil.formatMinutes(r.getDuration()) + " " + getString(R.string.label_minutes));
        // Needs the route field to be set, which is the case on every call path: each caller plots
        // the value held in route.
        updateTotalValue();
        // Save and discard replace the GPS button only while the expense is editable.
        if (expense == null || !expense.isSync() || !expense.isCorporate()) {
            discardButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            gpsButton.setVisibility(View.GONE);
        }
        resume.setVisibility(View.VISIBLE);
    }

    private void setKmValue() {
        // Category id 4 takes its price per unit from the category and locks both price and
        // currency. Any other category unlocks them and keeps the typed price.
        selectedCategory = routeMenu.getCategory();
        if (selectedCategory != null && selectedCategory.getCategoriaId() == 4) {
            routeMenu.setKmPrice(FormatterUtil.formatCurrency(selectedCategory.getValorKm()));
            routeMenu.enableKmPrice(false);
            routeMenu.getAutoCompleteTextViewCurrency().setEnabled(false);
        } else {
            routeMenu.enableKmPrice(true);
            routeMenu.getAutoCompleteTextViewCurrency().setEnabled(true);
        }
    }

    public void updateTotalValue() {
        // Reads the price currently in the menu, stores it on the route and shows price times
        // distance. For example, 1.5 per unit over 12 units shows 18.00. saveRoute checks the
        // stored price, so it must be positive after this call.
        if (route == null) {
            return;
        }
        if (route.getUnits() == null) {
            route.setUnits(units);
        }
        selectedCategory = routeMenu.getCategory();
        double kmValue = NumbersUtil.parseDoubleString(routeMenu.getKmPrice());
        route.setKmvalue(kmValue);
        double total = kmValue * route.getDistance();
        routeMenu.setTotal(FormatterUtil.formatDouble(total, 2));
        routeMenu.setPriceFor(getString(R.string.label_price_for) + " " + route.getUnits());
        sumaryUnits.setText(route.getUnits());
    }

    // pin: 0 = start, 1 = end, 3 = my location, anything else = waypoint
    private Marker placeMarker(LatLng latLng, boolean draggable, int pin) {
        // Needs mMap to be set; every caller here runs only after onMapReady.
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(draggable);
        if (pin == 1) {
            // Anchor values are fractions of the icon's width and height. The flag sits on the
            // point at 40% across its bottom edge, and the my-location circle is centred on it.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_finish_flag_36dp))).anchor(0.4f, 1);
        } else if (pin == 0) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_blue_24dp))).anchor(0.5f, 0.9f);
        } else if (pin == 3) {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_blue_24dp))).anchor(0.5f, 0.5f);
        } else {
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_place_purple_1_36dp))).anchor(0.5f, 0.9f);
        }
        return mMap.addMarker(markerOptions);
    }

    public List<br.com.gardatix.tms.models.Currency> getCurrencies() {
        // The caller trusts selectAll to return only Currency rows.
        return database.selectAll(new br.com.gardatix.tms.models.Currency());
    }

    public List<PaymentMethod> getPaymentMethods() {
        return database.selectAll(new PaymentMethod());
    }

    public void setCurrencyView(List<br.com.gardatix.tms.models.Currency> currencies) {
        // The currency list is shown as strings from StringUtils.parseListString and offered as
        // suggestions in the menu's currency field.
        ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, StringUtils.parseListString(currencies));
        routeMenu.getAutoCompleteTextViewCurrency().setAdapter(adapter);
    }

    public void setCategoryView(List<Category> categories) {
        // Passes the categories straight to the menu, which owns the category view.
        routeMenu.setCategoryView(categories);
    }

    public List<RefundType> getRefundTypes() {
        // Read in onCreate to fill the menu's refund options before the defaults are set.
        return database.selectAll(new RefundType());
    }

    /**
     * When permission is missing, this asks with code 2, only the first time, and returns false.
     * onRequestPermissionsResult retries once it is granted.
     */
    private boolean canRequestUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asked once per screen: the request pauses and resumes the screen, and onResume would
            // ask again after a denial.
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Configurations.REQUEST_CHECK_LOCATION_PERMISSION);
            }
            return false;
        }
        return true;
    }

    private void initLocationService() {
        // Before onCreate has created the receiver and filter, nothing is started.
        if (locationUpdateReceiver == null || locationUpdateFilter == null) {
            return;
        }
        if (!canRequestUpdates()) {
            return;
        }
        try {
            // The service is started before the receiver is registered, and both happen only with
            // the permission granted. Any failure is only logged.
            startService(new Intent(this, LocationService.class));
            registerReceiver(locationUpdateReceiver, locationUpdateFilter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopLocationService() {
        if (locationUpdateReceiver == null) {
            return;
        }
        try {
            // unregisterReceiver throws when the receiver was never registered, as after a denied
            // permission; the catch takes that case.
            stopService(new Intent(this, LocationService.class));
            unregisterReceiver(locationUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveRoute() {
        // Checks run in order: a route must exist and have a positive price. A corporate expense
        // also needs a description and category id 4. The first failure shows a toast and stops
        // the save.
        if (route == null) {
            return;
        }

        if (route.getKmvalue() <= 0) {
            Toast.makeText(this, getString(R.string.error_msg_enter_value) + " " + route.getUnits(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (routeMenu.isCorporate() && (routeMenu.getDescription() == null || routeMenu.getDescription().length() <= 0)) {
            Toast.makeText(this, getString(R.string.message_enter_description), Toast.LENGTH_SHORT).show();
            return;
        }
        if (routeMenu.isCorporate() && (selectedCategory == null || selectedCategory.getCategoriaId() != 4)) {
            Toast.makeText(this, getString(R.string.message_enter_category), Toast.LENGTH_SHORT).show();
            return;
        }

        // A new route gets a random UUID, while a route loaded for editing keeps its guid.
        if (route.getGuid() == null || route.getGuid().length() == 0) {
            route.setGuid(UUID.randomUUID().toString());
        }
        RoutesManager manager = new RoutesManager();
        manager.saveRoute(route, this, new Manager.Callback() {
            @Override
            public void onComplete(int code, Bundle data) {
                // When storing the route fails, the screen stays open and no expense is written.
                if (code == Activity.RESULT_FIRST_USER) {
                    return;
                } else {
                    saveExpense();
                }
            }
        });

    }

    private void saveExpense() {
        if (expense == null) {
            expense = new Expense();
        }
        expense.setAlterDate(System.currentTimeMillis());
        // A category without a guid falls back to the application's route category, so every saved
        // expense has a category.
        if (selectedCategory != null && selectedCategory.getGuid() != null && selectedCategory.getGuid().length() > 0) {
            expense.setCategory(selectedCategory);
        } else {
            expense.setCategory((((Application) getApplication()).getRouteCategory()));
        }
        expense.setCurrency(routeMenu.getAutoCompleteTextViewCurrency().getText().toString());
        expense.setRefundable(routeMenu.isRefundable());
        expense.setDescription(routeMenu.getDescription());
        // Uses the price stored by updateTotalValue; for example 12 units at 1.5 gives 18.0.
        expense.setValue(route.getDistance() * route.getKmvalue());
        expense.setDate(routeMenu.getDate());
        // The menu's corporate choice; only a corporate expense of a logged-in user gets its id.
        expense.setCorporate(routeMenu.isCorporate());
        // Stored as the starting price for the next new route in onCreate.
        dataHelper.setKmValue((float) route.getKmvalue());
        expense.setRoute(route);
        if (dataHelper.isUsuarioLogado() && expense.isCorporate()) {
            expense.setUserId(dataHelper.getLogin());
        } else {
            expense.setUserId(null);
        }

        // The vendor comes from the expense being edited. It is inserted locally with its address
        // only when no stored vendor has the same guid, and it needs a name of at least two
        // characters.
        if (vendor != null && vendor.getName() != null && vendor.getName().length() > 1) {
            Vendor storedVendor = database.selectFirstWhere(vendor, "COL_GUID=?", new String[]{vendor.getGuid()});
            expense.setVendor(vendor);
            if (storedVendor == null) {
                database.insert(vendor);
                if (vendor.getAddress() != null) {
                    database.insert(vendor.getAddress());
                }
            }
        }
        ExpenseManager manager = new ExpenseManager();
        // The callback finishes with RESULT_OK and returns the expense whatever code it receives.
        manager.save(expense, this, new Manager.Callback() {
            @Override
            public void onComplete(int code, Bundle data) {
                Intent intent = new Intent();
                intent.putExtra(Configurations.EXTRA_EXPENSE, expense);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
