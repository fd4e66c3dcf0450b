// Stand-in for Google Maps (play-services-maps), whose renderer needs Google Play services: a line on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final Runnable changed;
    final List<LatLng> points;
    final int color;

    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable changed) {
        this.owner = owner;
        this.changed = changed;
        points = new ArrayList<>(options.points);
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
