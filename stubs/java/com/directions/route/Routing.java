// Stand-in for the com.directions.route library (not served): a route request built step by step.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

public class Routing extends AbstractRouting {
    private Routing(Builder builder) {
        super(builder.travelMode, builder.listener, builder.waypoints);
    }

    public static class Builder {
        private TravelMode travelMode = TravelMode.DRIVING;
        private RoutingListener listener;
        private LatLng[] waypoints;

        public Builder travelMode(TravelMode travelMode) {
            this.travelMode = travelMode;
            return this;
        }

        public Builder withListener(RoutingListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder waypoints(LatLng... waypoints) {
            this.waypoints = waypoints;
            return this;
        }

        public Routing build() {
            if (waypoints == null || waypoints.length < 2) {
                throw new IllegalArgumentException("a route needs at least a start and an end");
            }
            return new Routing(this);
        }
    }
}
