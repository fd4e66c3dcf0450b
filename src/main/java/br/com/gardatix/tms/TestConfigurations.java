package br.com.gardatix.tms;

/**
 * Shared timeouts for tests. The location wait is four times the activity wait (20000 against
 * 5000).
 */
public class TestConfigurations {

    //To monitor ActivityMonitor
    public static final int LAUNCH_ACTIVITY_MONITOR_TIMEOUT = 5000;

    //To wait for location events
    public static final long RECEIVE_LOCATION_MONITOR_TIMEOUT = 20000;
}
