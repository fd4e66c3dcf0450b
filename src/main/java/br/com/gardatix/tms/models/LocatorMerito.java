package br.com.gardatix.tms.models;

/**
 * A requested (not yet quoted) item. data is the already formatted date or date range and
 * complemento the details line; both are shown as given.
 */
public class LocatorMerito extends Locator {

    //region Propriedades
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    private String data;
    private String complemento;
    //endregion

    //region Construtores
    public LocatorMerito() { }

    public LocatorMerito(String name, int type, String reason, String data, String complemento) {
        super(name, type, reason);
        this.data = data;
        this.complemento = complemento;
    }
    //endregion

    //region Getters
    public String getData() {
        return data;
    }

    public String getComplemento() {
        return complemento;
    }
    //endregion
}
