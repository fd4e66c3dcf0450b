package br.com.gardatix.tms.models;

import java.io.Serializable;

/**
 * One row of a request's summary: a display name (air code, hotel, rental company, service...),
 * a type code (0 air, 1 hotel, 2 rental, 3 bus, 4 service, 5 advance, 6 expense) that picks the
 * row's icon, and the reason or observation text. Subclasses add the fields of each kind of row.
 */
public class Locator implements Serializable {

    //region Propriedades
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    private String name;
    private int type;
    private String reason;
    //endregion

    //region Construtores
    public Locator() { }

    public Locator(String name, int type, String reason) {
        this.name = name;
        this.type = type;
        this.reason = reason;
    }
    //endregion

    //region Getters
    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getReason() {
        return reason;
    }
    //endregion
}
