// Stand-in for Google Maps (play-services-maps), whose renderer needs Google Play services: makes camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            void apply(GoogleMap map) {
                map.setCamera(target, zoom);
            }
        };
    }

    /** Centres the box and takes the largest zoom that shows it inside the view less the padding (all of it when the padding leaves nothing). */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            void apply(GoogleMap map) {
                double[] sw = GoogleMap.world(bounds.southwest), ne = GoogleMap.world(bounds.northeast);
                double w = map.width() - 2 * padding, h = map.height() - 2 * padding;
                if (w <= 0 || h <= 0) {
                    w = map.width();
                    h = map.height();
                }
                double dx = Math.max(ne[0] - sw[0], 1e-9), dy = Math.max(sw[1] - ne[1], 1e-9);
                float zoom = w > 0 && h > 0 ? (float) Math.min(21, Math.log(Math.min(w / dx, h / dy)) / Math.log(2)) : map.zoom;
                map.setCamera(bounds.getCenter(), zoom);
            }
        };
    }
}
