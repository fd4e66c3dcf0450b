package br.com.gardatix.tms.models;

/**
 * A quoted hotel: name is the hotel, city where it is and value the preformatted price text
 * (for example "R$300/USD60").
 */
public class LocatorHotel extends Locator {

    //region Propriedades
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    private String city;
    private String value;
    //endregion

    //region Construtores
    public LocatorHotel() { }

    public LocatorHotel(String name, int type, String reason, String city, String value) {
        super(name, type, reason);
        this.city = city;
        this.value = value;
    }
    //endregion

    //region Getters
    public String getCity() {
        return city;
    }

    public String getValue() {
        return value;
    }
    //endregion
}
