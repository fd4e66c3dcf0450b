// Stand-in for the com.directions.route library (not served): asks the directions service that RoutesManager asks (system property
// "google.directions.url", Google's Directions address by default) on a worker thread and hands
// every route of the answer, with its overview line decoded by android-maps-utils, to the listener.
package com.directions.route;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

public abstract class AbstractRouting {
    public enum TravelMode {
        BIKING("bicycling"), DRIVING("driving"), WALKING("walking"), TRANSIT("transit");

        final String value;

        TravelMode(String value) {
            this.value = value;
        }
    }

    final TravelMode travelMode;
    final RoutingListener listener;
    final LatLng[] waypoints;

    AbstractRouting(TravelMode travelMode, RoutingListener listener, LatLng[] waypoints) {
        this.travelMode = travelMode;
        this.listener = listener;
        this.waypoints = waypoints;
    }

    /**
     * The request runs on a plain thread that nothing can cancel, so onRoutingCancelled is never
     * called here. The library runs it as an AsyncTask, and cancelling that task reports
     * onRoutingCancelled to the listener.
     */
    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            public void run() {
                listener.onRoutingStart();
            }
        });
        new Thread(new Runnable() {
            public void run() {
                final ArrayList<Route> routes = new ArrayList<>();
                RouteException failure = null;
                try {
                    JSONObject answer = request();
                    JSONArray found = answer.getJSONArray("routes");
                    if (found.length() == 0) {
                        failure = new RouteException(answer.optString("status", "no route"));
                    }
                    for (int i = 0; i < found.length(); i++) {
                        JSONObject route = found.getJSONObject(i);
                        int distance = 0;
                        for (int leg = 0; leg < route.getJSONArray("legs").length(); leg++) {
                            distance += route.getJSONArray("legs").getJSONObject(leg).getJSONObject("distance").getInt("value");
                        }
                        routes.add(new Route(PolyUtil.decode(route.getJSONObject("overview_polyline").getString("points")), distance));
                    }
                } catch (Exception e) {
                    failure = new RouteException(String.valueOf(e.getMessage()));
                }
                final RouteException error = failure;
                main.post(new Runnable() {
                    public void run() {
                        if (error != null) {
                            listener.onRoutingFailure(error);
                            return;
                        }
                        int shortest = 0;
                        for (int i = 1; i < routes.size(); i++) {
                            if (routes.get(i).getDistanceValue() < routes.get(shortest).getDistanceValue()) {
                                shortest = i;
                            }
                        }
                        listener.onRoutingSuccess(routes, shortest);
                    }
                });
            }
        }).start();
    }

    private JSONObject request() throws Exception {
        StringBuilder url = new StringBuilder(System.getProperty("google.directions.url", "https://maps.googleapis.com/maps/api/directions/json"));
        url.append("?origin=").append(point(waypoints[0])).append("&destination=").append(point(waypoints[waypoints.length - 1]))
                .append("&mode=").append(travelMode.value);
        if (waypoints.length > 2) {
            url.append("&waypoints=");
            for (int i = 1; i < waypoints.length - 1; i++) {
                url.append(i > 1 ? "%7C" : "").append(point(waypoints[i]));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }

    private static String point(LatLng p) {
        return p.latitude + "," + p.longitude;
    }
}
