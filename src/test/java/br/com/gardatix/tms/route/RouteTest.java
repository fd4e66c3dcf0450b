/*
 * Tests the mileage route screen and its GPS recording screen under Robolectric against the test
 * backend, with location permission granted before each test unless a test denies it. The first
 * two tests pick start and end places in the autocomplete screen and may add a waypoint. They then
 * check the price entered per km, the order of save validations, the price taken from a route
 * category, and the returned expense. The GPS tests feed simulated fixes to the navigation service
 * and compare the shown distance and the returned polyline with independent computations. The
 * other tests cover reopening a saved route, discarding it, results arriving before the map or
 * while stopped, a recording screen destroyed mid-way, and not asking again for a denied
 * permission.
 */
package br.com.gardatix.tms.route;

import static br.com.gardatix.tms.route.MapScreens.longPress;
import static br.com.gardatix.tms.route.MapScreens.map;
import static br.com.gardatix.tms.route.MapScreens.searchPlace;
import static br.com.gardatix.tms.route.MapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.Route;
import br.com.gardatix.tms.modules.route.RouteActivity;
import br.com.gardatix.tms.modules.route.gps.GpsActivity;
import br.com.gardatix.tms.services.GpsNavigationService;
import br.com.gardatix.tms.utils.FormatterUtil;

/** Mileage routes: from two places, from a GPS track, and a saved one opened again. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    private static final LatLng GUARULHOS = new LatLng(-23.4356, -46.4731);
    private static final LatLng PAULISTA = new LatLng(-23.5646, -46.6527);
    /**
     * A two-point track from the Paulista point to the Guarulhos point, passed back as an encoded
     * polyline by the tests that fake a GPS result.
     */
    private static final List<LatLng> TRACK = Arrays.asList(PAULISTA, GUARULHOS);

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        TestBackend.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void routeBetweenTwoPlacesIsPricedAndSaved() throws Exception {
        // Each address field opens the place search when clicked, and searchPlace picks the first
        // result and returns it to this screen.
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        TextView distance = activity.findViewById(R.id.text_view_distance);

        activity.findViewById(R.id.edit_text_address_start).performClick();
        searchPlace(activity, "Guarulhos");
        activity.findViewById(R.id.edit_text_address_end).performClick();
        searchPlace(activity, "Acme Paulista");
        waitFor(() -> distance.getText().length() > 0);
        String direct = distance.getText().toString();

        // A waypoint pressed on the map lengthens the route.
        longPress(activity, new LatLng(-23.40, -46.70));
        // A long press adds a waypoint, and the shown distance must change from the direct
        // two-point value.
        waitFor(() -> !distance.getText().toString().equals(direct));

        activity.findViewById(R.id.text_view_more).performClick();
        ((TextView) activity.findViewById(R.id.route_menu_km_price)).setText("085");
        activity.findViewById(R.id.route_menu_ok).performClick();
        activity.findViewById(R.id.save).performClick();
        // Saving finishes the screen with the stored expense as its result.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Expense expense = (Expense) shadowOf(activity).getResultIntent().getSerializableExtra("br.com.argo.expense.EXTRA_EXPENSE");
        Route saved = ExpenseDatabase.getInstance(app).selectFirstWhere(new Route(), "COL_GUID=?", new String[]{expense.getRoute().getGuid()});
        double km = saved.getDistance();
        // The saved distance in km must be longer than the straight-line distance between the two
        // places. SphericalUtil returns metres, hence the division by 1000.
        assertTrue(km > SphericalUtil.computeDistanceBetween(GUARULHOS, PAULISTA) / 1000);
        assertEquals(FormatterUtil.formatDouble(km, 2), distance.getText().toString());
        // The total and the expense value are both price times distance. For example, a 40 km
        // route at 0.85 gives 34.00.
        assertEquals(FormatterUtil.formatDouble(0.85 * km, 2), ((TextView) activity.findViewById(R.id.route_menu_total)).getText().toString());
        assertEquals(0.85 * km, expense.getValue(), 1e-9);
        // With no category chosen, the expense is not corporate.
        assertFalse(expense.isCorporate());
        assertNotNull(ExpenseDatabase.getInstance(app).selectFirstWhere(new Expense(), "COL_GUID=?", new String[]{expense.getGuid()}));
    }

    @Test
    public void saveNeedsAPriceAndACorporateRouteItsDescriptionAndRouteCategory() throws Exception {
        TestBackend.logIn(app, "maria");
        Category mileage = new Category("cat-km", "Quilometragem", "maria");
        // The category gets id 4 and a price of 1.2 per km, and the spinner picks it up at
        // position 1 further down.
        mileage.setCategoriaId(4);
        mileage.setValorKm(1.2);
        ExpenseDatabase.getInstance(app).insert(mileage);
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class).setup().get();
        activity.findViewById(R.id.edit_text_address_start).performClick();
        searchPlace(activity, "Congonhas");
        activity.findViewById(R.id.edit_text_address_end).performClick();
        searchPlace(activity, "Acme Paulista");
        TextView distance = activity.findViewById(R.id.text_view_distance);
        waitFor(() -> distance.getText().length() > 0);

        // Save checks one rule at a time, each reported by a toast: first the price per km, which
        // is missing here.
        activity.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.error_msg_enter_value) + " KM", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.text_view_more).performClick();
        ((TextView) activity.findViewById(R.id.route_menu_km_price)).setText("100");
        activity.findViewById(R.id.route_menu_ok).performClick();
        activity.findViewById(R.id.save).performClick();
        // With a price set, the missing description is the next rule to fail.
        assertEquals(app.getString(R.string.message_enter_description), ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.route_menu_description)).setText("Visita ao cliente");
        activity.findViewById(R.id.save).performClick();
        // With a description, a logged-in user still needs a category.
        assertEquals(app.getString(R.string.message_enter_category), ShadowToast.getTextOfLatestToast());

        // The route category brings its own price per km.
        activity.findViewById(R.id.text_view_more).performClick();
        ((Spinner) activity.findViewById(R.id.route_menu_category)).setSelection(1);
        // Running the looper lets the spinner's selection callback apply the category before the
        // menu is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.route_menu_ok).performClick();
        // Confirming with the category selected replaces the typed 100 with the category's own 1.2
        // per km.
        assertEquals(FormatterUtil.formatCurrency(1.2), ((TextView) activity.findViewById(R.id.route_menu_km_price)).getText().toString());
        activity.findViewById(R.id.save).performClick();
        waitFor(activity::isFinishing);

        Expense expense = (Expense) shadowOf(activity).getResultIntent().getSerializableExtra("br.com.argo.expense.EXTRA_EXPENSE");
        assertEquals("cat-km", expense.getCategory().getGuid());
        assertEquals(1.2 * expense.getRoute().getDistance(), expense.getValue(), 1e-9);
        // Choosing the route category makes the expense corporate.
        assertTrue(expense.isCorporate());
    }

    @Test
    public void gpsTrackOfFixesGivesItsLength() throws Exception {
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class).setup().get();
        route.findViewById(R.id.gps_button).performClick();
        Intent request = shadowOf(route).getNextStartedActivityForResult().intent;
        GpsActivity gps = Robolectric.buildActivity(GpsActivity.class, request).setup().get();
        // The GPS screen's map must be ready before recording starts.
        map(gps);

        gps.findViewById(R.id.start_button).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        // Other services may have been started first, so started services are taken off the queue
        // until the GPS navigation service appears.
        while (!service.getComponent().getClassName().equals(GpsNavigationService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(GpsNavigationService.class, service).create().startCommand(0, 1);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The third fix repeats the second, so one leg is zero metres long.
        List<LatLng> fixes = Arrays.asList(new LatLng(-23.5505, -46.6333), new LatLng(-23.5525, -46.6340),
                new LatLng(-23.5525, -46.6340), new LatLng(-23.5550, -46.6370), new LatLng(-23.5580, -46.6371));
        float metres = 0;
        for (int i = 0; i < fixes.size(); i++) {
            // Two seconds of looper time pass before each fix, so fixes arrive spaced in time.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(fixes.get(i).latitude);
            fix.setLongitude(fixes.get(i).longitude);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            if (i > 0) {
                float[] leg = new float[1];
                Location.distanceBetween(fixes.get(i - 1).latitude, fixes.get(i - 1).longitude, fix.getLatitude(), fix.getLongitude(), leg);
                // The expected distance is summed leg by leg with the platform's own distance
                // method, independently of the app.
                metres += leg[0];
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The GPS screen shows kilometres with two decimals and a " Km" suffix, formatted in the
        // default locale.
        assertEquals(String.format("%.2f Km", metres / 1000D), ((TextView) gps.findViewById(R.id.distance_text_view)).getText().toString());

        gps.findViewById(R.id.stop_button).performClick();
        gps.findViewById(R.id.conclude_button).performClick();
        assertTrue(gps.isFinishing());
        Intent track = shadowOf(gps).getResultIntent();
        // The GPS result intent is handed back to the route screen as the result of its original
        // request.
        shadowOf(route).receiveResult(request, Activity.RESULT_OK, track);
        shadowOf(Looper.getMainLooper()).idle();

        List<LatLng> points = PolyUtil.decode(track.getStringExtra("polyline"));
        // Five fixes with one repeat must leave four points in the returned polyline, so the
        // repeated fix is not stored twice.
        assertEquals(4, points.size());
        // The route screen's distance is the decoded polyline's length in km, formatted to two
        // decimals.
        assertEquals(FormatterUtil.formatDouble(SphericalUtil.computeLength(points) / 1000, 2),
                ((TextView) route.findViewById(R.id.text_view_distance)).getText().toString());
    }

    @Test
    public void savedRouteOpensForEditingAndIsDiscarded() throws Exception {
        Route route = new Route();
        route.setGuid("route-guid-1");
        route.setDistance(12.5);
        // Distance 12.5 km at 0.9 per km matches the stored value 12.5 × 0.9 = 11.25.
        route.setKmvalue(0.9);
        route.setUnits("KM");
        route.setStartaddress("Avenida Paulista 1000");
        route.setEndaddress("Avenida Washington Luis");
        route.setPolyline(PolyUtil.encode(Arrays.asList(PAULISTA, new LatLng(-23.6261, -46.6564))));
        ExpenseDatabase.getInstance(app).insert(route);
        Expense expense = new Expense();
        expense.setRoute(route);
        expense.setValue(11.25);
        expense.setCurrency("BRL");
        expense.setDescription("Visita ao cliente");
        ExpenseDatabase.getInstance(app).insert(expense);
        // The screen is opened with the expense as read back from the database.
        Expense stored = ExpenseDatabase.getInstance(app).selectFirstWhere(new Expense(), "COL_GUID=?", new String[]{expense.getGuid()});

        Intent intent = new Intent(app, RouteActivity.class).putExtra("br.com.argo.expense.EXTRA_EXPENSE", stored);
        ActivityController<RouteActivity> controller = Robolectric.buildActivity(RouteActivity.class, intent).setup();
        RouteActivity activity = controller.get();
        TextView start = activity.findViewById(R.id.edit_text_address_start);
        // The addresses are filled asynchronously, so the start field is awaited before the other
        // fields are checked.
        waitFor(() -> start.getText().length() > 0);

        assertEquals("Avenida Paulista 1000", start.getText().toString());
        assertEquals(FormatterUtil.formatDouble(12.5, 2), ((TextView) activity.findViewById(R.id.text_view_distance)).getText().toString());
        assertEquals(FormatterUtil.formatCurrency(11.25), ((TextView) activity.findViewById(R.id.route_menu_total)).getText().toString());
        assertEquals(FormatterUtil.formatCurrency(0.9), ((TextView) activity.findViewById(R.id.route_menu_km_price)).getText().toString());
        assertEquals("Visita ao cliente", ((TextView) activity.findViewById(R.id.route_menu_description)).getText().toString());
        GoogleMap map = map(activity);
        // The saved polyline is drawn once the map is ready.
        assertEquals(1, map.getPolylines().size());

        activity.findViewById(R.id.discard).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Discarding only takes effect after the confirmation dialog's positive button is pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", start.getText().toString());
        assertTrue(map.getPolylines().isEmpty());
        // After the discard, the address field and the drawn route are empty and the GPS button is
        // offered again.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.gps_button).getVisibility());

        // A GPS track recorded instead stays when the screen comes back.
        activity.findViewById(R.id.gps_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result arrives while the screen is stopped and restarted, the way it would after the
        // GPS screen returns.
        controller.pause().stop().restart();
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("polyline", PolyUtil.encode(TRACK)));
        controller.resume();
        // The real-time sleep gives background work started on resume the chance to finish before
        // the looper is run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The track's distance replaces the discarded route: its SphericalUtil length in km,
        // formatted to two decimals.
        assertEquals(FormatterUtil.formatDouble(SphericalUtil.computeLength(TRACK) / 1000, 2), ((TextView) activity.findViewById(R.id.text_view_distance)).getText().toString());
    }

    @Test
    public void gpsTrackBackBeforeTheMapIsDrawnWhenTheMapIsReady() throws Exception {
        // The screen was rebuilt while the GPS screen was open, so the track comes before the map.
        ActivityController<RouteActivity> controller = Robolectric.buildActivity(RouteActivity.class).create();
        controller.get().findViewById(R.id.gps_button).performClick();
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.start();
        // The result is delivered before postCreate, resume and visible, so the map is not ready
        // yet. The polyline must be drawn once it is.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("polyline", PolyUtil.encode(TRACK)));
        controller.postCreate(null).resume().visible();
        assertEquals(1, map(controller.get()).getPolylines().size());
    }

    @Test
    public void gpsStoppedBeforeAnyFixConcludesAndARecordingScreenGoneStopsRecording() throws Exception {
        ActivityController<GpsActivity> gone = Robolectric.buildActivity(GpsActivity.class).setup();
        gone.get().findViewById(R.id.start_button).performClick();
        // Destroying the screen while recording must stop the navigation service and unregister
        // the receiver for GPS location updates.
        gone.pause().stop().destroy();
        assertEquals(GpsNavigationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("br.com.argo.expense.INTENT_GPS_LOCATION_UPDATE")).isEmpty());

        GpsActivity gps = Robolectric.buildActivity(GpsActivity.class).setup().get();
        gps.findViewById(R.id.start_button).performClick();
        gps.findViewById(R.id.stop_button).performClick();
        gps.findViewById(R.id.conclude_button).performClick();
        assertTrue(gps.isFinishing());
        // Concluding with no fix still finishes the screen and returns an empty polyline string,
        // not a missing extra.
        assertEquals("", shadowOf(gps).getResultIntent().getStringExtra("polyline"));
    }

    @Test
    public void aDeniedLocationIsNotAskedAgainOnEveryResume() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<RouteActivity> controller = Robolectric.buildActivity(RouteActivity.class).setup();
        // Setup asks for the denied permission once.
        ShadowActivity.PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull(asked);
        // The permission dialog pauses the screen, and a denial resumes it.
        controller.pause().resume();
        // After the pause and resume caused by the permission dialog, the last request must be the
        // same object, so no new request was made.
        assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
    }
}
