/*
 * Provides the user actions shared by the route and hotel map tests: a polling wait, a place pick
 * in the places autocomplete screen, and taps and long presses on the map. Map access resolves the
 * SupportMapFragment under R.id.map and waits for getMapAsync to deliver the GoogleMap. Touches
 * convert a LatLng to screen pixels through that map's projection and dispatch a down and an up
 * event. Helpers that wait share waitFor, so background work gets real time while the main looper
 * keeps running.
 */
package br.com.gardatix.tms.route;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import br.com.gardatix.tms.R;

/** What a person does on the map screens: wait, pick a place in the search screen, touch the map. */
final class MapScreens {

    private MapScreens() {
    }

    /** Runs the main looper while background work goes on, until done (20 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms each. Every round runs the main looper's queued tasks and
        // then sleeps in real time, so background threads can progress.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more, so a timeout fails the calling test here.
        assertTrue(done.getAsBoolean());
    }

    /** Types the text in the place search that the activity opened and hands it the first place found. */
    static void searchPlace(Activity opener, String text) throws InterruptedException {
        // This consumes the next started-for-result intent, so the caller must have just opened
        // the place search.
        Intent intent = shadowOf(opener).getNextStartedActivityForResult().intent;
        AutocompleteActivity search = Robolectric.buildActivity(AutocompleteActivity.class, intent).setup().get();
        // The first list and the first edit field found depth-first in the search screen are used,
        // whatever their ids.
        ListView list = findFirst(search.findViewById(android.R.id.content), ListView.class);
        findFirst(search.findViewById(android.R.id.content), EditText.class).setText(text);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The first suggestion is picked, so the typed text must rank the intended place at
        // position 0.
        list.performItemClick(null, 0, 0);
        // The result code and intent set by the search screen are delivered back to the opener as
        // its activity result.
        shadowOf(opener).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    static GoogleMap map(FragmentActivity activity) throws InterruptedException {
        // A one-element array holds the map because the callback lambda can only capture an
        // effectively final variable.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    static void tap(FragmentActivity activity, LatLng at) throws InterruptedException {
        touch(activity, at, 0);
    }

    /**
     * Holds the touch for 1000 ms of looper time, against 0 for a tap.
     */
    static void longPress(FragmentActivity activity, LatLng at) throws InterruptedException {
        touch(activity, at, 1000);
    }

    private static void touch(FragmentActivity activity, LatLng at, long holdMillis) throws InterruptedException {
        View view = mapFragment(activity).getView();
        // Calling map() here waits until the map is ready before projecting the position to
        // pixels.
        Point p = map(activity).getProjection().toScreenLocation(at);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        // Looper time advances between down and up, so hold-based gesture timers can fire before
        // the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(holdMillis, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SupportMapFragment mapFragment(FragmentActivity activity) {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    /**
     * Depth-first and pre-order: the root is checked first, then each child subtree in order.
     * Returns null when no view of the type exists.
     */
    private static <T extends View> T findFirst(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = findFirst(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
