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
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5600);
        here.setLongitude(-46.6550);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // The own location and the twelve hotels of the search.
        waitFor(() -> map.getMarkers().size() == 13);
        assertEquals(1, map.getCircles().size());
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, activity.mLayout.getPanelState());

        Marker hotel = map.getMarkers().get(5);
        tap(activity, hotel.getPosition());
        waitFor(() -> map.getPolylines().size() == 1);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, activity.mLayout.getPanelState());
        assertEquals(hotel.getPosition().latitude, map.getPolylines().get(0).getPoints().get(map.getPolylines().get(0).getPoints().size() - 1).latitude, 1e-4);
    }
}
