package br.com.gardatix.tms.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;

/** Google's encoded polyline format, as the Directions API and saved routes use it. */
public class MapUtils {

    public static List<LatLng> decodePolyline(String encoded) {
        return PolyUtil.decode(encoded);
    }

    public static String encodePolyline(List<LatLng> points) {
        return PolyUtil.encode(points);
    }
}
