/*
 * Holds one approver as a name, an id and an aprovacaoId, set through the constructor or the
 * setters. It is Serializable and implements StringListItem, so it can be shown wherever a list of
 * StringListItem values is listed by their text.
 */
package br.com.gardatix.tms.models;

import br.com.gardatix.tms.interfaces.StringListItem;

import java.io.Serializable;

public class Approver implements Serializable, StringListItem {

    /**
     * The suppression only silences the unused-field warning; Java serialization still reads this
     * field. Changing its value makes objects written before the change fail to deserialize.
     */
    @SuppressWarnings("unused")
    private static final long serialVersionUID = 9057864813616637151L;

    private String name;
    private String id;
    private String aprovacaoId;

    public Approver() { }

    public Approver(String name, String id, String aprovacaoId) {
        this.name = name;
        this.id = id;
        this.aprovacaoId = aprovacaoId;
    }

    //region Getters e Setters
    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getAprovacaoId() {
        return aprovacaoId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAprovacaoId(String aprovacaoId) {
        this.aprovacaoId = aprovacaoId;
    }

    //endregion

    //region Interface StringListItem
    @Override
    public String getStringValue() {
        // The list text is the name alone, so two approvers with the same name look the same in a
        // list.
        return this.name;
    }
    //endregion
}
