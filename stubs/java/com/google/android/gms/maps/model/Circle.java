// Stand-in for Google Maps (play-services-maps), whose renderer needs Google Play services: a circle on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final Runnable changed;
    final CircleOptions options;

    public Circle(CircleOptions options, List<Circle> owner, Runnable changed) {
        this.options = options;
        this.owner = owner;
        this.changed = changed;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public CircleOptions getOptions() {
        return options;
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
