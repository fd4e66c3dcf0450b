/*
 * A Locator for air travel that adds five text fields to what Locator holds: cia, departure,
 * value, stopsConnection and expiration. The full constructor passes name, type and observation to
 * the Locator constructor. It then stores the other fields, and the getters and setters read and
 * write them with no checks.
 */
package br.com.gardatix.tms.models;

public class LocatorAereo extends Locator {

    //region Propriedades
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    /**
     * Every field is a String, including value and expiration, so this class never parses an
     * amount or a date. Whatever formatting the caller gives is kept as is.
     */
    private String cia;
    private String departure;
    private String value;
    private String stopsConnection;
    private String expiration;
    //endregion

    //region Construtores
    public LocatorAereo() { }

    /**
     * observation is the third argument, right after type, and the five strings that follow are
     * assigned in the same order as the fields.
     */
    public LocatorAereo(String name, int type, String observation, String cia, String departure, String value, String stopsConnection, String expiration) {
        super(name, type, observation);
        this.cia = cia;
        this.departure = departure;
        this.value = value;
        this.stopsConnection = stopsConnection;
        this.expiration = expiration;
    }
    //endregion

    //region Getters e Setters
    public String getCia() {
        return cia;
    }

    public void setCia(String cia) {
        this.cia = cia;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStopsConnection() {
        return stopsConnection;
    }

    public void setStopsConnection(String stopsConnection) {
        this.stopsConnection = stopsConnection;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }
    //endregion
}
