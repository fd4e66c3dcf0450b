/*
 * Runs RoutesManager.requestRoute against an in-process HTTP server that the google.directions.url
 * system property points at while each test runs. Each test sets the JSON body in answer and then
 * calls requestRoute; the handler replies with that body and keeps the query it was sent. The
 * callback's result code and extras are kept in one-element arrays. Once the callback has run, the
 * test checks the recorded query and the parsed Route, and teardown stops the server and puts the
 * property back.
 */
package br.com.gardatix.tms.route;

import static br.com.gardatix.tms.route.MapScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import br.com.gardatix.tms.managers.RoutesManager;
import br.com.gardatix.tms.models.Route;

/** How RoutesManager reads a directions answer: legs summed, metres to km, seconds to ms, miles noticed. */
@RunWith(RobolectricTestRunner.class)
public class RoutesManagerTest {

    private HttpServer directions;
    /**
     * Body the handler sends back; every test must set it before requestRoute, because a null
     * answer would make the handler throw on getBytes.
     */
    private String answer;
    /**
     * Decoded query of the last request, written on the server's thread and read by the test after
     * the callback has run.
     */
    private String query;
    /**
     * The property's value before this test changed it, or null when it was unset, so teardown
     * knows whether to restore or clear it.
     */
    private String previousUrl;

    @Before
    public void startDirections() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below through getAddress.
        directions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        directions.createContext("/directions", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        directions.start();
        previousUrl = System.getProperty("google.directions.url");
        System.setProperty("google.directions.url", "http://127.0.0.1:" + directions.getAddress().getPort() + "/directions");
    }

    @After
    public void stopDirections() {
        directions.stop(0);
        // An unset original is cleared rather than restored, because setProperty does not accept a
        // null value.
        if (previousUrl == null) {
            System.clearProperty("google.directions.url");
        } else {
            System.setProperty("google.directions.url", previousUrl);
        }
    }

    @Test
    public void legsAreSummedInKilometresAndMilliseconds() throws Exception {
        answer = "{\"routes\":[{\"legs\":["
                + "{\"distance\":{\"value\":1500,\"text\":\"0.9 mi\"},\"duration\":{\"value\":600},\"start_address\":\"A\",\"end_address\":\"B\"},"
                + "{\"distance\":{\"value\":2500,\"text\":\"1.6 mi\"},\"duration\":{\"value\":900},\"start_address\":\"B\",\"end_address\":\"C\"}],"
                + "\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}}]}";
        // The arrays hold what the callback writes, since a lambda can only capture effectively
        // final locals.
        Bundle[] result = new Bundle[1];
        int[] code = {0};
        new RoutesManager().requestRoute("-23.5,-46.6", "-23.6,-46.7", new String[]{"-23.55,-46.65", "-23.58,-46.68"}, (c, extras) -> {
            code[0] = c;
            result[0] = extras;
        });
        // code starts at 0, so waiting for any other value waits for the callback.
        waitFor(() -> code[0] != 0);

        assertEquals(-1, code[0]);
        // Parameters come in a fixed order, and the waypoints are joined with '|' after an
        // optimize:true prefix.
        assertEquals("origin=-23.5,-46.6&destination=-23.6,-46.7&key=YOUR_API_KEY&mode=driving&waypoints=optimize:true|-23.55,-46.65|-23.58,-46.68", query);
        Route route = (Route) result[0].getSerializable("br.com.argo.expense.EXTRA_SELECTED_ITEM");
        // 1500 m + 2500 m = 4000 m, reported as 4.0 km; 600 s + 900 s = 1500 s becomes 1,500,000
        // ms.
        assertEquals(4.0, route.getDistance(), 1e-9);
        assertEquals(1_500_000, route.getDuration());
        // The legs' distance texts end in mi, and that is what sets the units to MI.
        assertEquals("MI", route.getUnits());
        // The start address comes from the first leg and the end address from the last.
        assertEquals("A", route.getStartaddress());
        assertEquals("C", route.getEndaddress());
        // The end date is the start date plus the summed duration.
        assertEquals(route.getStartdate() + 1_500_000, route.getEnddate());
        assertEquals("_p~iF~ps|U_ulLnnqC", route.getPolyline());
    }

    @Test
    public void addressesWithHashOrAmpersandAreSentWhole() throws Exception {
        answer = "{\"routes\":[]}";
        int[] code = {0};
        new RoutesManager().requestRoute("Rua Augusta 100 #2", "Rua A & B 5", new String[]{"Rua 7 #1"}, (c, extras) -> code[0] = c);
        waitFor(() -> code[0] != 0);
        // getQuery decodes escapes, so the raw characters appear here; an unescaped '#' would have
        // turned the rest of the request into a fragment, and it would be missing from query.
        assertEquals("origin=Rua Augusta 100 #2&destination=Rua A & B 5&key=YOUR_API_KEY&mode=driving&waypoints=optimize:true|Rua 7 #1", query);
    }

    @Test
    public void answerWithoutRoutesFails() throws Exception {
        answer = "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}";
        int[] code = {0};
        // Null waypoints are allowed; it is the empty routes array that makes the request fail
        // with code 1.
        new RoutesManager().requestRoute("-23.5,-46.6", "-23.6,-46.7", null, (c, extras) -> code[0] = c);
        waitFor(() -> code[0] != 0);
        assertEquals(1, code[0]);
    }
}
