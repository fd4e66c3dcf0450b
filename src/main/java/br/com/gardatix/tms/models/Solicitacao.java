/*
 * Holds one Solicitacao record in two forms: JSON through Jackson annotations, and a row of the
 * local SOLICITACOES table through the DatabaseModel methods. Most fields appear in both forms.
 * The data field is marked JsonIgnore, so it exists only in the table. destino uses the JSON key
 * CidadeDestino but is stored in COL_DESTINO. getContentValues turns the fields into a row for
 * saving, and setFromCursor fills them from a queried row. Both use the same COL_ constants as
 * CREATE_TABLE_SCRIPT and COLUMNS, so an added field must be added in all four places.
 */
package br.com.gardatix.tms.models;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.gardatix.tms.interfaces.DatabaseModel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * CidadeDestino is bound to destino but is missing from this list. Jackson writes unlisted
 * properties after the listed ones, so it comes last. NON_NULL drops null Strings, while NroSolic
 * and the long counters are always written, as 0 when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "NroSolic",
        "SolicitacaoId",
        "StatusViagem",
        "StatusDespesa",
        "Viajante",
        "ViajanteId",
        "EmpresaId",
        "Trechos",
        "DataInicial",
        "DataExpiracao",
        "DataAlteracao",
        "QtdAereo",
        "QtdHospedagem",
        "QtdLocacao",
        "QtdServico",
        "QtdAdiantamento",
        "QtdReembolso",
        "QtdRodoviario"
})
public class Solicitacao implements DatabaseModel, Serializable {

    // NroSolic is a long in JSON and an INTEGER column, and SolicitacaoId is separate text. The
    // table declares neither of them unique.
    @JsonProperty("NroSolic")
    private long NroSolic;
    @JsonProperty("SolicitacaoId")
    private String SolicitacaoId;
    @JsonProperty("StatusViagem")
    private String StatusViagem;
    @JsonProperty("StatusDespesa")
    private String StatusDespesa;
    @JsonProperty("Viajante")
    private String Viajante;
    @JsonProperty("ViajanteId")
    private String ViajanteId;
    @JsonProperty("EmpresaId")
    private String EmpresaId;
    @JsonProperty("Trechos")
    private String Trechos;
    // DataInicial, DataExpiracao and DataAlteracao stay raw strings in JSON and in TEXT columns.
    // Nothing here parses them or checks their format.
    @JsonProperty("DataInicial")
    private String DataInicial;
    @JsonProperty("DataExpiracao")
    private String DataExpiracao;
    @JsonProperty("DataAlteracao")
    private String DataAlteracao;
    // The Qtd counters are longs read from JSON numbers and stored in INTEGER columns. A counter
    // that is missing from incoming JSON stays 0.
    @JsonProperty("QtdAereo")
    private long QtdAereo;
    @JsonProperty("QtdHospedagem")
    private long QtdHospedagem;
    @JsonProperty("QtdLocacao")
    private long QtdLocacao;
    @JsonProperty("QtdServico")
    private long QtdServico;
    @JsonProperty("QtdAdiantamento")
    private long QtdAdiantamento;
    @JsonProperty("QtdReembolso")
    private long QtdReembolso;
    @JsonProperty("QtdRodoviario")
    private long QtdRodoviario;
    // data is left out of JSON in both directions. It is only set through setData or read back
    // from COL_DATA, so it survives a database round trip but never reaches or comes from JSON.
    @JsonIgnore
    private String data;
    // destino uses the JSON key CidadeDestino and the column COL_DESTINO, so a search for one of
    // those names will not find the other.
    @JsonProperty("CidadeDestino")
    private String destino;

    @JsonProperty("NroSolic")
    public long getNroSolic() {
        return NroSolic;
    }

    @JsonProperty("NroSolic")
    public void setNroSolic(long NroSolic) {
        this.NroSolic = NroSolic;
    }

    @JsonProperty("SolicitacaoId")
    public String getSolicitacaoId() {
        return SolicitacaoId;
    }

    // The parameter differs from the field only in case, so the plain assignment still sets the
    // field. The same holds for every setter written this way.
    @JsonProperty("SolicitacaoId")
    public void setSolicitacaoId(String solicitacaoId) {
        SolicitacaoId = solicitacaoId;
    }

    @JsonProperty("StatusViagem")
    public String getStatusViagem() {
        return StatusViagem;
    }

    @JsonProperty("StatusViagem")
    public void setStatusViagem(String statusViagem) {
        StatusViagem = statusViagem;
    }

    @JsonProperty("StatusDespesa")
    public String getStatusDespesa() {
        return StatusDespesa;
    }

    @JsonProperty("StatusDespesa")
    public void setStatusDespesa(String statusDespesa) {
        StatusDespesa = statusDespesa;
    }

    @JsonProperty("Viajante")
    public String getViajante() {
        return Viajante;
    }

    @JsonProperty("Viajante")
    public void setViajante(String viajante) {
        Viajante = viajante;
    }

    @JsonProperty("ViajanteId")
    public String getViajanteId() {
        return ViajanteId;
    }

    @JsonProperty("ViajanteId")
    public void setViajanteId(String viajanteId) {
        ViajanteId = viajanteId;
    }

    @JsonProperty("EmpresaId")
    public String getEmpresaId() {
        return EmpresaId;
    }

    @JsonProperty("EmpresaId")
    public void setEmpresaId(String empresaId) {
        EmpresaId = empresaId;
    }

    @JsonProperty("Trechos")
    public String getTrechos() {
        return Trechos;
    }

    @JsonProperty("Trechos")
    public void setTrechos(String trechos) {
        Trechos = trechos;
    }

    @JsonProperty("DataInicial")
    public String getDataInicial() {
        return DataInicial;
    }

    @JsonProperty("DataInicial")
    public void setDataInicial(String dataInicial) {
        DataInicial = dataInicial;
    }

    @JsonProperty("DataExpiracao")
    public String getDataExpiracao() {
        return DataExpiracao;
    }

    @JsonProperty("DataExpiracao")
    public void setDataExpiracao(String dataExpiracao) {
        DataExpiracao = dataExpiracao;
    }

    @JsonProperty("DataAlteracao")
    public String getDataAlteracao() {
        return DataAlteracao;
    }

    @JsonProperty("DataAlteracao")
    public void setDataAlteracao(String dataAlteracao) {
        DataAlteracao = dataAlteracao;
    }

    @JsonProperty("QtdAereo")
    public long getQtdAereo() {
        return QtdAereo;
    }

    @JsonProperty("QtdAereo")
    public void setQtdAereo(long qtdAereo) {
        QtdAereo = qtdAereo;
    }

    @JsonProperty("QtdHospedagem")
    public long getQtdHospedagem() {
        return QtdHospedagem;
    }

    @JsonProperty("QtdHospedagem")
    public void setQtdHospedagem(long qtdHospedagem) {
        QtdHospedagem = qtdHospedagem;
    }

    @JsonProperty("QtdLocacao")
    public long getQtdLocacao() {
        return QtdLocacao;
    }

    @JsonProperty("QtdLocacao")
    public void setQtdLocacao(long qtdLocacao) {
        QtdLocacao = qtdLocacao;
    }

    @JsonProperty("QtdServico")
    public long getQtdServico() {
        return QtdServico;
    }

    @JsonProperty("QtdServico")
    public void setQtdServico(long qtdServico) {
        QtdServico = qtdServico;
    }

    @JsonProperty("QtdAdiantamento")
    public long getQtdAdiantamento() {
        return QtdAdiantamento;
    }

    @JsonProperty("QtdAdiantamento")
    public void setQtdAdiantamento(long qtdAdiantamento) {
        QtdAdiantamento = qtdAdiantamento;
    }

    @JsonProperty("QtdReembolso")
    public long getQtdReembolso() {
        return QtdReembolso;
    }

    @JsonProperty("QtdReembolso")
    public void setQtdReembolso(long qtdReembolso) {
        QtdReembolso = qtdReembolso;
    }

    @JsonProperty("QtdRodoviario")
    public long getQtdRodoviario() {
        return QtdRodoviario;
    }

    @JsonProperty("QtdRodoviario")
    public void setQtdRodoviario(long qtdRodoviario) {
        QtdRodoviario = qtdRodoviario;
    }

    // JsonIgnore is repeated on both accessors so that Jackson does not find a data property
    // through getData or setData.
    @JsonIgnore
    public String getData() {
        return data;
    }

    @JsonIgnore
    public void setData(String data) {
        this.data = data;
    }

    @JsonProperty("CidadeDestino")
    public String getDestino() {
        return destino;
    }

    @JsonProperty("CidadeDestino")
    public void setDestino(String destino) {
        this.destino = destino;
    }
    //Tabela de solicitacoes no aplicativo
    public static final String COL_NRO_SOLIC = "COL_NRO_SOLIC";
    public static final String COL_SOLICITACAO_ID = "COL_SOLICITACAO_ID";
    public static final String COL_STATUS_VIAGEM = "COL_STATUS_VIAGEM";
    public static final String COL_STATUS_DESPESA = "COL_STATUS_DESPESA";
    public static final String COL_VIAJANTE = "COL_VIAJANTE";
    public static final String COL_VIAJANTE_ID = "COL_VIAJANTE_ID";
    public static final String COL_EMPRESA_ID = "COL_EMPRESA_ID";
    public static final String COL_TRECHOS = "COL_TRECHOS";
    public static final String COL_DATA_INICIAL = "COL_DATA_INICIAL";
    public static final String COL_DATA_EXPIRACAO = "COL_DATA_EXPIRACAO";
    public static final String COL_DATA_ALTERACAO = "COL_DATA_ALTERACAO";
    public static final String COL_QTD_AEREO = "COL_QTD_AEREO";
    public static final String COL_QTD_HOSPEDAGEM = "COL_QTD_HOSPEDAGEM";
    public static final String COL_QTD_LOCACAO = "COL_QTD_LOCACAO";
    public static final String COL_QTD_SERVICO = "COL_QTD_SERVICO";
    public static final String COL_QTD_ADIANTAMENTO = "COL_QTD_ADIANTAMENTO";
    public static final String COL_QTD_REEMBOLSO = "COL_QTD_REEMBOLSO";
    public static final String COL_QTD_RODOVIARIO = "COL_QTD_RODOVIARIO";
    // These two columns back the fields whose names differ from the JSON side: data has no JSON
    // key, and destino is CidadeDestino.
    public static final String COL_DATA = "COL_DATA";
    public static final String COL_DESTINO = "COL_DESTINO";


    // Lists all twenty columns in the same order as CREATE_TABLE_SCRIPT, including COL_DATA and
    // COL_DESTINO, whose fields are absent from the JSON order list.
    public static final String[] COLUMNS = {
            COL_NRO_SOLIC,
            COL_SOLICITACAO_ID,
            COL_STATUS_VIAGEM,
            COL_STATUS_DESPESA,
            COL_VIAJANTE,
            COL_VIAJANTE_ID,
            COL_EMPRESA_ID,
            COL_TRECHOS,
            COL_DATA_INICIAL,
            COL_DATA_EXPIRACAO,
            COL_DATA_ALTERACAO,
            COL_QTD_AEREO,
            COL_QTD_HOSPEDAGEM,
            COL_QTD_LOCACAO,
            COL_QTD_SERVICO,
            COL_QTD_ADIANTAMENTO,
            COL_QTD_REEMBOLSO,
            COL_QTD_RODOVIARIO,
            COL_DATA,
            COL_DESTINO
    };

    public static final String TABLE_NAME = "SOLICITACOES";

    // Creates the table without a primary key or constraints, so inserting the same values twice
    // stores two rows. NroSolic and the counters are INTEGER, and every other column is TEXT.
    public static final String CREATE_TABLE_SCRIPT = "CREATE TABLE "
            + TABLE_NAME + " ("
            + COL_NRO_SOLIC + " INTEGER, "
            + COL_SOLICITACAO_ID + " TEXT, "
            + COL_STATUS_VIAGEM + " TEXT, "
            + COL_STATUS_DESPESA + " TEXT, "
            + COL_VIAJANTE + " TEXT, "
            + COL_VIAJANTE_ID + " TEXT, "
            + COL_EMPRESA_ID + " TEXT, "
            + COL_TRECHOS + " TEXT, "
            + COL_DATA_INICIAL + " TEXT, "
            + COL_DATA_EXPIRACAO + " TEXT, "
            + COL_DATA_ALTERACAO + " TEXT, "
            + COL_QTD_AEREO + " INTEGER, "
            + COL_QTD_HOSPEDAGEM + " INTEGER, "
            + COL_QTD_LOCACAO + " INTEGER, "
            + COL_QTD_SERVICO + " INTEGER, "
            + COL_QTD_ADIANTAMENTO + " INTEGER, "
            + COL_QTD_REEMBOLSO + " INTEGER, "
            + COL_QTD_RODOVIARIO + " INTEGER, "
            + COL_DATA + " TEXT, "
            + COL_DESTINO + " TEXT"
            + ");";

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    // Fills the fields from the row at the cursor's current position and looks up each column by
    // name. The cursor must therefore contain every name in COLUMNS, because getColumnIndex
    // returns -1 for a missing one.
    @Override
    public void setFromCursor(Cursor cursor) {
        // All twenty reads share one try block. If a read fails, for example at index -1, the
        // fields already read keep their new values and the rest keep their earlier ones. The
        // error is only printed, so the caller gets no sign that the fill stopped partway.
        try {
            this.NroSolic = cursor.getLong(cursor.getColumnIndex(COL_NRO_SOLIC));
            this.SolicitacaoId = cursor.getString(cursor.getColumnIndex(COL_SOLICITACAO_ID));
            this.StatusViagem = cursor.getString(cursor.getColumnIndex(COL_STATUS_VIAGEM));
            this.StatusDespesa = cursor.getString(cursor.getColumnIndex(COL_STATUS_DESPESA));
            this.Viajante = cursor.getString(cursor.getColumnIndex(COL_VIAJANTE));
            this.ViajanteId = cursor.getString(cursor.getColumnIndex(COL_VIAJANTE_ID));
            this.EmpresaId = cursor.getString(cursor.getColumnIndex(COL_EMPRESA_ID));
            this.Trechos = cursor.getString(cursor.getColumnIndex(COL_TRECHOS));
            this.DataInicial = cursor.getString(cursor.getColumnIndex(COL_DATA_INICIAL));
            this.DataExpiracao = cursor.getString(cursor.getColumnIndex(COL_DATA_EXPIRACAO));
            this.DataAlteracao = cursor.getString(cursor.getColumnIndex(COL_DATA_ALTERACAO));
            this.QtdAereo = cursor.getLong(cursor.getColumnIndex(COL_QTD_AEREO));
            this.QtdHospedagem = cursor.getLong(cursor.getColumnIndex(COL_QTD_HOSPEDAGEM));
            this.QtdLocacao = cursor.getLong(cursor.getColumnIndex(COL_QTD_LOCACAO));
            this.QtdServico = cursor.getLong(cursor.getColumnIndex(COL_QTD_SERVICO));
            this.QtdAdiantamento = cursor.getLong(cursor.getColumnIndex(COL_QTD_ADIANTAMENTO));
            this.QtdReembolso = cursor.getLong(cursor.getColumnIndex(COL_QTD_REEMBOLSO));
            this.QtdRodoviario = cursor.getLong(cursor.getColumnIndex(COL_QTD_RODOVIARIO));
            this.data = cursor.getString(cursor.getColumnIndex(COL_DATA));
            this.destino = cursor.getString(cursor.getColumnIndex(COL_DESTINO));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns a new ContentValues that holds all twenty fields under their column names, including
    // data even though JSON never carries it. Null Strings are put as null and are stored as NULL.
    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // NroSolic and the counters are boxed into Long values, so they keep their full range in
        // the INTEGER columns.
        values.put(COL_NRO_SOLIC, NroSolic);
        values.put(COL_SOLICITACAO_ID, SolicitacaoId);
        values.put(COL_STATUS_VIAGEM, StatusViagem);
        values.put(COL_STATUS_DESPESA, StatusDespesa);
        values.put(COL_VIAJANTE, Viajante);
        values.put(COL_VIAJANTE_ID, ViajanteId);
        values.put(COL_EMPRESA_ID, EmpresaId);
        values.put(COL_TRECHOS, Trechos);
        values.put(COL_DATA_INICIAL, DataInicial);
        values.put(COL_DATA_EXPIRACAO, DataExpiracao);
        values.put(COL_DATA_ALTERACAO, DataAlteracao);
        values.put(COL_QTD_AEREO, QtdAereo);
        values.put(COL_QTD_HOSPEDAGEM, QtdHospedagem);
        values.put(COL_QTD_LOCACAO, QtdLocacao);
        values.put(COL_QTD_SERVICO, QtdServico);
        values.put(COL_QTD_ADIANTAMENTO, QtdAdiantamento);
        values.put(COL_QTD_REEMBOLSO, QtdReembolso);
        values.put(COL_QTD_RODOVIARIO, QtdRodoviario);
        values.put(COL_DATA, data);
        values.put(COL_DESTINO, destino);
        return values;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
