// Stand-in for Google Maps (play-services-maps), whose renderer needs Google Play services: a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String id;
    private final List<Marker> owner;
    private final Runnable changed;
    LatLng position;
    /**
     * Fixed at creation; the Maps SDK's Marker can also change it through setDraggable.
     */
    final boolean draggable;
    BitmapDescriptor icon;
    float anchorU, anchorV;

    public Marker(String id, MarkerOptions options, List<Marker> owner, Runnable changed) {
        this.id = id;
        this.owner = owner;
        this.changed = changed;
        position = options.position;
        draggable = options.draggable;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed.run();
    }

    public boolean isDraggable() {
        return draggable;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        changed.run();
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        changed.run();
    }

    public void remove() {
        owner.remove(this);
        changed.run();
    }
}
