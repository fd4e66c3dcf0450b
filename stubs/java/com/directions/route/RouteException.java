// Stand-in for the com.directions.route library (not served): a failed route request.
package com.directions.route;

public class RouteException extends Exception {
    public RouteException(String message) {
        super(message);
    }
}
