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
     * Holds one currency and a single choice amount. type, reportingModeId and observation go to
     * Locator in the order its constructor takes them.
     */
    public LocatorSimple(String type, int reportingModeId, String currency, double choice, String observation) {
        super(type, reportingModeId, observation);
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
