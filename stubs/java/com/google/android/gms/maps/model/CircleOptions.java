// Stand-in for Google Maps (play-services-maps), whose renderer needs Google Play services: what a new circle is made of.
package com.google.android.gms.maps.model;

/**
 * Holds a new circle's centre, radius, outline and fill; each setter returns the same object, so
 * calls can be chained.
 */
public final class CircleOptions {
    LatLng center;
    double radius;
    float strokeWidth = 10;
    int fillColor, strokeColor = 0xff000000;

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }
}
