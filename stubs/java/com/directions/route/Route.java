// Stand-in for the com.directions.route library (not served): one route of a directions answer.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class Route {
    private final List<LatLng> points;
    private final int distanceValue;

    Route(List<LatLng> points, int distanceValue) {
        this.points = points;
        this.distanceValue = distanceValue;
    }

    public PolylineOptions getPolyOptions() {
        return new PolylineOptions().addAll(points);
    }

    /**
     * Built here from the route's points, while the library takes the bounds given in the
     * directions answer.
     */
    public LatLngBounds getLatLgnBounds() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        return builder.build();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getDistanceValue() {
        return distanceValue;
    }
}
