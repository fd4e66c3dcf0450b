/*
 * A Locator that holds totals for one currency: advance, accountability, refund and totalReturn.
 * The full constructor leaves the Locator name, type and observation empty, so these rows carry
 * only the currency and the four amounts. Every amount is stored as given, and none is computed
 * from the others, so callers must keep totalReturn consistent with the other three.
 */
package br.com.gardatix.tms.models;

public class LocatorResumo extends Locator {

    //region Propriedades
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    /**
     * Currency is a free-form string here, not a Currency object, so no code format is checked.
     */
    private String currency;
    /**
     * The four totals are doubles, so amounts may carry binary rounding, and the default
     * constructor leaves each at 0.0.
     */
    private double advance;
    private double accountability;
    private double refund;
    private double totalReturn;
    //endregion

    //region Construtores
    public LocatorResumo() { }

    /**
     * Summary row. The parent gets an empty name, type 0 and an empty observation, so
     * only currency and the totals carry data.
     */
    public LocatorResumo(String currency, double advance, double accountability, double refund, double totalReturn) {
        super("", 0, "");
        this.currency = currency;
        this.advance = advance;
        this.accountability = accountability;
        this.refund = refund;
        this.totalReturn = totalReturn;
    }
    //endregion

    //region Getters e Setters
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * The getters and setters come in a different order from the constructor parameters. Code that
     * copies values should match each one by name, not by position.
     */
    public double getTotalReturn() {
        return totalReturn;
    }

    public void setTotalReturn(double totalReturn) {
        this.totalReturn = totalReturn;
    }

    public double getRefund() {
        return refund;
    }

    public void setRefund(double refund) {
        this.refund = refund;
    }

    public double getAccountability() {
        return accountability;
    }

    public void setAccountability(double accountability) {
        this.accountability = accountability;
    }

    public double getAdvance() {
        return advance;
    }

    public void setAdvance(double advance) {
        this.advance = advance;
    }
    //endregion
}
