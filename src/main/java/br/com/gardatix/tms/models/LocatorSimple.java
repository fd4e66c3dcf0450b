package br.com.gardatix.tms.models;

public class LocatorSimple extends Locator {

    //region Propriedades
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    private String currency;
    private double choice;

    //endregion

    //region Construtores
    public LocatorSimple() { }

    /**
     * Holds one currency and a single choice amount. name, type and observation go to
     * Locator in the order its constructor takes them.
     */
    public LocatorSimple(String name, int type, String currency, double choice, String observation) {
        super(name, type, observation);
        this.currency = currency;
        this.choice = choice;
    }
    //endregion

    //region Getters e Setters
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getChoice() {
        return choice;
    }

    public void setChoice(double choice) {
        this.choice = choice;
    }
    //endregion
}
