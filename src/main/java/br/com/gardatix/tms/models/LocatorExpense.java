/*
 * A Locator for one expense entry: its currency, taxa, account, refund flag, receipt image and
 * type, a data string, and two duplicate flags. The full constructor sends name, type and
 * observation to Locator and stores the rest as given. The getters and setters do no checking and
 * no conversion, so this class keeps values and does not compute them.
 */
package br.com.gardatix.tms.models;

public class LocatorExpense extends Locator {

    //region Propriedades
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    /**
     * currency, account, data and the two receipt fields are plain strings, so any format they use
     * is set by the caller.
     */
    private String currency;
    private double taxa;
    private String account;
    private boolean refund;
    /**
     * comprovanteImagem and comprovanteTipo are set and read separately. Nothing here keeps them
     * consistent with each other.
     */
    private String comprovanteImagem;
    private String comprovanteTipo;
    private String data;
    /**
     * Both duplicate flags only store what they are given. No method in this class sets them from
     * other data.
     */
    private boolean temDuplicadoDespesa;
    private boolean temDuplicadoComprovante;
    //endregion

    //region Construtores
    public LocatorExpense() { }

    /**
     * The observation goes to Locator after name and type, as in the other subclasses. refund comes
     * after the two receipt strings, so the parameter order differs from the field order.
     */
    public LocatorExpense(String name, int type, String currency, String observation, double taxa, String account, String comprovanteImagem, String comprovanteTipo, boolean refund, String data, boolean temDuplicadoDespesa, boolean temDuplicadoComprovante) {
        super(name, type, observation);
        this.currency = currency;
        this.taxa = taxa;
        this.account = account;
        this.refund = refund;
        this.comprovanteImagem = comprovanteImagem;
        this.comprovanteTipo = comprovanteTipo;
        this.data = data;
        this.temDuplicadoDespesa = temDuplicadoDespesa;
        this.temDuplicadoComprovante = temDuplicadoComprovante;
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

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) { this.account = account; }

    /**
     * refund uses an is getter, but the two duplicate flags use get getters. Code that finds
     * properties by getter name sees different prefixes for these booleans.
     */
    public boolean isRefund() { return refund; }

    public void setRefund(boolean refund) { this.refund = refund; }

    public String getComprovanteImagem() { return comprovanteImagem; }

    public void setComprovanteImagem(String comprovanteImagem) { this.comprovanteImagem = comprovanteImagem; }

    public String getComprovanteTipo() { return comprovanteTipo; }

    public void setComprovanteTipo(String comprovanteTipo) { this.comprovanteTipo = comprovanteTipo; }

    public boolean getTemDuplicadoDespesa() { return temDuplicadoDespesa; }

    public void setTemDuplicadoDespesa(boolean temDuplicadoDespesa) { this.temDuplicadoDespesa = temDuplicadoDespesa; }

    public boolean getTemDuplicadoComprovante() { return temDuplicadoComprovante; }

    public void setTemDuplicadoComprovante(boolean temDuplicadoComprovante) { this.temDuplicadoComprovante = temDuplicadoComprovante; }

    public String getData() { return this.data; }

    public void setData(String data) { this.data = data; }
    //endregion
}
