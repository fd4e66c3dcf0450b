package br.com.gardatix.tms.models;

/**
 * A quoted car rental: name is the rental company, city the pick-up place and value the
 * preformatted price text. It has LocatorHotel's shape but must not extend it (LocatorAdapter tests
 * LocatorHotel first).
 */
public class LocatorLocacao extends Locator {

    //region Propriedades
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    private String city;
    private String value;
    //endregion

    //region Construtores
    public LocatorLocacao() { }

    public LocatorLocacao(String name, int type, String reason, String city, String value) {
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
