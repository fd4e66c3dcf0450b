// Stand-in for Google Maps (play-services-maps), whose renderer needs Google Play services: keeps
// the markers, lines, circles and camera that the app adds, draws them plainly on the fragment's
// view (Web Mercator around the camera) and delivers taps on markers and long presses on the map.
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final Runnable changed;
    private int nextId;
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    private OnMapLongClickListener longClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;

    GoogleMap(final View view) {
        this.view = view;
        changed = new Runnable() {
            public void run() {
                view.invalidate();
            }
        };
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markers, changed);
        markers.add(marker);
        changed.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, changed);
        polylines.add(polyline);
        changed.run();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, changed);
        circles.add(circle);
        changed.run();
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        update.apply(this);
    }

    /**
     * Applies the move at once, where the Maps SDK animates the camera over time.
     */
    public void animateCamera(CameraUpdate update) {
        update.apply(this);
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    /**
     * This projection reads the map's current camera on every call, unlike the Maps SDK, whose
     * Projection is a snapshot that does not follow later camera moves.
     */
    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    void setCamera(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        changed.run();
    }

    int width() {
        return view.getWidth();
    }

    int height() {
        return view.getHeight();
    }

    /** Web Mercator position at zoom 0, in 256-pixel world units. */
    static double[] world(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{256 * (p.longitude + 180) / 360, 256 * (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI))};
    }

    PointF toScreen(LatLng p) {
        double scale = Math.pow(2, zoom);
        double[] w = world(p), c = world(target);
        return new PointF((float) (width() / 2.0 + (w[0] - c[0]) * scale), (float) (height() / 2.0 + (w[1] - c[1]) * scale));
    }

    LatLng fromScreen(float x, float y) {
        double scale = Math.pow(2, zoom);
        double[] c = world(target);
        double wx = c[0] + (x - width() / 2.0) / scale, wy = c[1] + (y - height() / 2.0) / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / 256))));
        return new LatLng(lat, wx * 360 / 256 - 180);
    }

    /** The marker nearest to the touch, within 48 pixels. */
    private Marker markerAt(float x, float y) {
        // Hits are judged by distance from the marker's position, not by the bounds of its icon as
        // in the Maps SDK.
        Marker nearest = null;
        double best = 48;
        for (Marker marker : markers) {
            PointF p = toScreen(marker.getPosition());
            if (Math.hypot(p.x - x, p.y - y) < best) {
                best = Math.hypot(p.x - x, p.y - y);
                nearest = marker;
            }
        }
        return nearest;
    }

    /** A tap on a marker goes to the click listener; unless it answers true, the camera centres on the marker. */
    void onTap(float x, float y) {
        Marker marker = markerAt(x, y);
        // A click the listener does not consume only recentres, and does so at once; the Maps SDK
        // animates the camera and may also open the marker's info window.
        if (marker != null && (markerClickListener == null || !markerClickListener.onMarkerClick(marker))) {
            setCamera(marker.getPosition(), zoom);
        }
    }

    /** A long press on a draggable marker drags it to where the finger lifts; elsewhere it is a map long press. */
    Marker onLongPress(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null && marker.isDraggable()) {
            if (markerDragListener != null) {
                markerDragListener.onMarkerDragStart(marker);
            }
            return marker;
        }
        if (longClickListener != null) {
            longClickListener.onMapLongClick(fromScreen(x, y));
        }
        return null;
    }

    void onDragEnd(Marker marker, float x, float y) {
        // The drag listener hears onMarkerDrag once, at the lift, and the marker does not follow
        // the finger meanwhile, unlike the Maps SDK, which reports each move.
        marker.setPosition(fromScreen(x, y));
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Circle circle : circles) {
            PointF c = toScreen(circle.getCenter());
            double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(circle.getCenter().latitude)) / Math.pow(2, zoom);
            float r = (float) (circle.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getOptions().getFillColor());
            canvas.drawCircle(c.x, c.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getOptions().getStrokeWidth());
            paint.setColor(circle.getOptions().getStrokeColor());
            canvas.drawCircle(c.x, c.y, r, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        for (Polyline line : polylines) {
            paint.setColor(line.getColor());
            List<LatLng> points = line.getPoints();
            for (int i = 1; i < points.size(); i++) {
                PointF a = toScreen(points.get(i - 1)), b = toScreen(points.get(i));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        for (Marker marker : markers) {
            PointF p = toScreen(marker.getPosition());
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), p.x - marker.getAnchorU() * marker.getIcon().getBitmap().getWidth(),
                        p.y - marker.getAnchorV() * marker.getIcon().getBitmap().getHeight(), paint);
            } else {
                canvas.drawCircle(p.x, p.y, 12, paint);
            }
        }
    }
}
