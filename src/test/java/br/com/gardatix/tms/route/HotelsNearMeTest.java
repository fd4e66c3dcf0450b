/*
 * Tests the hotels-near-me map screen under Robolectric against the test backend, with fine
 * location permission granted. The first test starts the location service the activity asked for,
 * then feeds it a simulated GPS fix. It expects the own-location marker, twelve hotel markers and
 * one circle, and checks that only a hotel tap collapses the panel and draws a route ending at
 * that hotel. The second test delivers a fix to the broadcast receiver before the map is shown.
 * The third test checks that a destroyed screen shows no further dialogs, and that hotels found
 * without a fix can still be tapped. Map access and taps go through MapScreens.
 */
package br.com.gardatix.tms.route;

import static br.com.gardatix.tms.route.MapScreens.map;
import static br.com.gardatix.tms.route.MapScreens.tap;
import static br.com.gardatix.tms.route.MapScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import br.com.gardatix.tms.TestBackend;
import br.com.gardatix.tms.modules.hotel.HotelActivity;
import br.com.gardatix.tms.services.LocationService;

/** Hotels near me: the hotels around the location found, and a walking route to the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class HotelsNearMeTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void hotelsAroundTheLocationAndWalkingRouteToOne() throws Exception {
        TestBackend.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HotelActivity activity = Robolectric.buildActivity(HotelActivity.class).setup().get();
        GoogleMap map = map(activity);

        // The activity itself requested the service. It is built and started by hand here so the
        // service registers for location updates before the fix is simulated.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here());

        // The own location and the twelve hotels of the search.
        waitFor(() -> map.getMarkers().size() == 13);
        // A single circle is drawn around the found location.
        assertEquals(1, map.getCircles().size());
        // The bottom panel stays hidden until a hotel marker is tapped.
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, activity.slidingLayout.getPanelState());
        // The own location is no hotel: a tap on it opens nothing.
        tap(activity, map.getMarkers().get(0).getPosition());
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, activity.slidingLayout.getPanelState());

        // Index 5 is one of the hotel markers, since index 0 is the own location.
        Marker hotel = map.getMarkers().get(5);
        tap(activity, hotel.getPosition());
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, activity.slidingLayout.getPanelState());
        // The walking route is taken as reaching the hotel when the last point of its polyline
        // lies within 1e-4 degrees of latitude of the tapped marker.
        assertEquals(hotel.getPosition().latitude, map.getPolylines().get(0).getPoints().get(map.getPolylines().get(0).getPoints().size() - 1).latitude, 1e-4);
    }

    @Test
    public void aFixBeforeTheMapStillFindsTheHotels() throws Exception {
        TestBackend.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The activity is resumed but not yet made visible, so the map is not ready when the fix
        // arrives.
        ActivityController<HotelActivity> controller = Robolectric.buildActivity(HotelActivity.class).create().start().resume();
        // The first fix is delivered while the map is still on its way.
        Intent fix = new Intent("br.com.argo.expense.INTENT_ACTION_LOCATION_UPDATE").putExtra("br.com.argo.expense.EXTRA_LOCATION", here());
        // The fix is handed straight to the first receiver registered for the location-update
        // action, instead of being sent as a broadcast.
        shadowOf(app).getReceiversForIntent(fix).get(0).onReceive(app, fix);
        controller.visible();

        GoogleMap map = map(controller.get());
        waitFor(() -> map.getMarkers().size() == 13);
        assertEquals(1, map.getCircles().size());
    }

    @Test
    public void withoutAFixTheHotelsFoundCanBeTappedAndALeftScreenSearchesNothing() throws Exception {
        TestBackend.server();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HotelActivity> left = Robolectric.buildActivity(HotelActivity.class).setup();
        // The dialog count is recorded before leaving, so any dialog shown afterwards by a pending
        // search would be caught.
        int dialogs = ShadowDialog.getShownDialogs().size();
        left.pause().stop().destroy();
        // Fifteen seconds of looper time give any delayed search on the destroyed screen the
        // chance to run. The dialog count must not change.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        HotelActivity activity = Robolectric.buildActivity(HotelActivity.class).setup().get();
        GoogleMap map = map(activity);
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        // With no fix there is no own-location marker, so only the twelve hotels appear.
        waitFor(() -> map.getMarkers().size() == 12);
        tap(activity, map.getMarkers().get(5).getPosition());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, activity.slidingLayout.getPanelState());
    }

    /**
     * Builds a GPS-provider fix at a fixed point, stamped with both the wall clock and the
     * elapsed-realtime clock at call time.
     */
    private static Location here() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5600);
        here.setLongitude(-46.6550);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return here;
    }
}
