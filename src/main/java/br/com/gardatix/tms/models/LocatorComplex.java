/*
 * A Locator for a currency comparison, with a currency, the choice, best, difference and middle
 * amounts, and a taxa. The full constructor passes name, type and observation to Locator and
 * stores the rest. The class never computes difference or middle from choice and best; they hold
 * whatever the caller gives, and the setters change them on their own.
 */
package br.com.gardatix.tms.models;

public class LocatorComplex extends Locator {

    //region Propriedades
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    private String currency;
    private double choice;
    private double best;
    private double difference;
    private double middle;
    private double taxa;
    //endregion

    //region Construtores
    public LocatorComplex() { }

    /**
     * observation comes between middle and taxa in the parameter list. All five amounts are
     * doubles, so a call that swaps two of them still compiles without error.
     */
    public LocatorComplex(String name, int type, String currency, double choice, double best, double difference, double middle, String observation, double taxa) {
        super(name, type, observation);
        this.currency = currency;
        this.choice = choice;
        this.best = best;
        this.difference = difference;
        this.middle = middle;
        this.taxa = taxa;
    }
    //endregion

    //region Getters e Setters
    public double getTaxa() { return taxa; }

    public void setTaxa(double taxa) { this.taxa = taxa; }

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

    public double getBest() {
        return best;
    }

    public void setBest(double best) {
        this.best = best;
    }

    public double getDifference() {
        return difference;
    }

    public void setDifference(double difference) {
        this.difference = difference;
    }

    public double getMiddle() {
        return middle;
    }

    public void setMiddle(double middle) {
        this.middle = middle;
    }
    //endregion
}
