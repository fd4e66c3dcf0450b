/*
 * Fetches a driving route from a directions web service, turns the first returned route into a
 * Route, and stores or loads Route rows in the local database. Each method runs on a new
 * background thread and reports through returnOnMainThread with RESULT_OK or RESULT_FIRST_USER.
 * requestRoute takes no Context because it touches only the network, while saveRoute and getRoute
 * work on the database and match routes by GUID.
 */
package br.com.gardatix.tms.managers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.helpers.HttpHelper;
import br.com.gardatix.tms.models.Route;

import org.json.JSONObject;

public class RoutesManager extends Manager {
    public void requestRoute(final String startAddress, final String endAddress, final String[] waypoints, final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                int responseCode = Activity.RESULT_OK;
                Bundle extras = new Bundle();
                StringBuilder urlParams = new StringBuilder();
                // Origin and destination are URL-encoded, and the travel mode is fixed to driving.
                urlParams.append("origin=").append(Uri.encode(startAddress)).append("&destination=").append(Uri.encode(endAddress)).append("&key=YOUR_API_KEY&mode=driving");
                // Each address and waypoint is URL-encoded, so a "#" or "&" in it stays part of it.
                // Waypoints are joined with "|" (URL-encoded as %7C) and no trailing separator, e.g.
                // {"A","B"} gives "&waypoints=optimize:true%7CA%7CB".
                if (waypoints != null && waypoints.length > 0) {
                    // optimize:true is sent ahead of the first waypoint, which lets the service
                    // reorder the waypoints.
                    urlParams.append("&waypoints=optimize:true%7C");
                    int length = waypoints.length;
                    int i = 0;
                    int index = 0;
                    while (i < length) {
                        String waypoint = waypoints[i];
                        urlParams.append(Uri.encode(waypoint));
                        // After this step index equals i plus one, so the separator is skipped
                        // only after the last waypoint.
                        index++;
                        if (index < waypoints.length) {
                            urlParams.append("%7C");
                        }
                        i++;
                    }
                }
                try {
                    // The service URL can be overridden with the google.directions.url system
                    // property and otherwise falls back to the configured constant. Only the first
                    // route is read, so a reply with an empty routes array throws and ends in
                    // RESULT_FIRST_USER.
                    JSONObject route = new JSONObject(new HttpHelper().get(System.getProperty("google.directions.url", Configurations.GOOGLE_DIRECTIONS_URL) + "?" + urlParams.toString()).body().string()).getJSONArray("routes").getJSONObject(0);
                    Route pojo = new Route();
                    double distance = 0.0d;
                    long duration = 0;
                    String address = "";
                    // Units start as KM and switch to MI once any leg's distance text contains mi
                    // in lower case; nothing switches them back.
                    String units = "KM";
                    String text = null;
                    // Sum distance (meters) and duration (seconds) over all legs
                    for (int legIndex = 0; legIndex < route.getJSONArray("legs").length(); legIndex++) {
                        distance += route.getJSONArray("legs").getJSONObject(legIndex).getJSONObject("distance").getDouble("value");
                        duration += route.getJSONArray("legs").getJSONObject(legIndex).getJSONObject("duration").getLong("value");
                        // Each pass overwrites address, so after the loop it holds the last leg's
                        // end address.
                        address = route.getJSONArray("legs").getJSONObject(legIndex).getString("end_address");
                        text = route.getJSONArray("legs").getJSONObject(legIndex).getJSONObject("distance").getString("text");
                        if (text != null && text.toLowerCase().contains("mi")) {
                            units = "MI";
                        }
                    }
                    // Meters become kilometres and seconds become milliseconds: legs of 1500 m and
                    // 2500 m taking 60 s and 120 s give a distance of 4.0 and a duration of
                    // 180000. The division by 1000 happens even when units is MI.
                    pojo.setDistance(distance / 1000.0d);
                    pojo.setDuration(1000 * duration);
                    pojo.setUnits(units);
                    // The start address comes from the first leg, which must exist or this line
                    // throws.
                    pojo.setStartaddress(route.getJSONArray("legs").getJSONObject(0).getString("start_address"));
                    pojo.setEndaddress(address);
                    // The route is stamped as starting now, and its end time is now plus the
                    // travel time in milliseconds.
                    pojo.setStartdate(System.currentTimeMillis());
                    pojo.setEnddate(pojo.getStartdate() + pojo.getDuration());
                    pojo.setPolyline(route.getJSONObject("overview_polyline").getString("points"));
                    extras.putSerializable(Configurations.EXTRA_SELECTED_ITEM, pojo);
                    responseCode = Activity.RESULT_OK;
                } catch (Exception x) {
                    // Any failure in the network call, the body or the JSON yields
                    // RESULT_FIRST_USER with an empty Bundle, because the route is added only
                    // after every field has been read.
                    x.printStackTrace();
                    responseCode = Activity.RESULT_FIRST_USER;
                }
                returnOnMainThread(callback, responseCode, extras);
            }
        }).start();
    }

    public void saveRoute(final Route route, final Context context, final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                long inserted = 0;
                // A null route, or one without a GUID, writes nothing; inserted stays 0 and the
                // result is RESULT_FIRST_USER.
                if (!(route == null || route.getGuid() == null)) {
                    if (getDatabase(context).selectFirstWhere(route, "COL_GUID=?", new String[]{route.getGuid()}) != null) {
                        inserted = getDatabase(context).update(route, "COL_GUID=?", new String[]{route.getGuid()});
                    } else {
                        inserted = getDatabase(context).insert(route);
                    }
                }
                if (callback != null) {
                    // Success means update or insert returned a value above 0, and that same value
                    // is sent as EXTRA_ITEMS_CHANGED.
                    int result = inserted > 0 ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER;
                    Bundle extras = new Bundle();
                    extras.putLong(Configurations.EXTRA_ITEMS_CHANGED, inserted);
                    returnOnMainThread(callback, result, extras);
                }
            }
        }).start();
    }

    public void getRoute(final String guid, final Context context, final Callback callback) {
        new Thread(new Runnable() {
            public void run() {
                Route routeData = null;
                // A null or empty GUID skips the query. When no route is found,
                // EXTRA_SELECTED_ITEM holds null and the result is RESULT_FIRST_USER.
                if (!(guid == null || guid.length() <= 0)) {
                    routeData = getDatabase(context).selectFirstWhere(new Route(), "COL_GUID=?", new String[]{guid});
                }
                if (callback != null) {
                    int result = routeData != null ? Activity.RESULT_OK : Activity.RESULT_FIRST_USER;
                    Bundle extras = new Bundle();
                    extras.putSerializable(Configurations.EXTRA_SELECTED_ITEM, routeData);
                    returnOnMainThread(callback, result, extras);
                }
            }
        }).start();
    }
}
