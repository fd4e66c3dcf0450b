/*
 * Holds a weather forecast for one city, mapped both to JSON and to a row of the PREVISOES table.
 * JSON carries the city name, country code, update date and forecast list, while the guid and the
 * raw forecast text stay out of JSON and exist only for storage. The list has no column of its
 * own: it is kept as text in COL_PREVISAO_STRING, and setFromCursor rebuilds the list from that
 * text after reading the other columns. Writing a row stores whatever previsaoString holds, so it
 * must be set to the list's text before getContentValues is called if the two should match.
 */
package br.com.gardatix.tms.models;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.gardatix.tms.helpers.ObjectMapper;
import br.com.gardatix.tms.interfaces.DatabaseModel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * NON_NULL drops null fields from the written JSON, and the order annotation fixes the key order
 * to the four listed names.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "NomeCidade",
        "SiglaPais",
        "DataAtualizacao",
        "Previsao"
})
public class PrevisaoTempo implements DatabaseModel, Serializable {

    public static final String TABLE_NAME = "PREVISOES";

    public static final String COL_GUID = "COL_GUID";
    public static final String COL_PREVISAO_STRING = "COL_PREVISAO_STRING";
    public static final String COL_NOME_CIDADE = "COL_NOME_CIDADE";
    public static final String COL_SIGLA_PAIS = "COL_SIGLA_PAIS";
    public static final String COL_DATA_ATUALIZACAO = "COL_DATA_ATUALIZACAO";

    // Every column is TEXT and none is declared a key, so the table itself allows duplicate guids;
    // COLUMNS lists the same five names for queries.
    public static final String CREATE_TABLE_SCRIPT =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COL_GUID + " TEXT, " +
                    COL_PREVISAO_STRING + " TEXT, " +
                    COL_NOME_CIDADE + " TEXT, " +
                    COL_SIGLA_PAIS + " TEXT, " +
                    COL_DATA_ATUALIZACAO + " TEXT " +
            ");";

    public static final String[] COLUMNS = new String[]{
            COL_GUID,
            COL_PREVISAO_STRING,
            COL_NOME_CIDADE,
            COL_SIGLA_PAIS,
            COL_DATA_ATUALIZACAO
    };

    // Ignored by JSON in both directions, and the annotations on its getter and setter keep it out
    // as well.
    @JsonIgnore
    private String guid;

    // Text form of the forecast list and the only place the list is persisted; see setFromCursor.
    @JsonIgnore
    private String previsaoString;

    @JsonProperty("NomeCidade")
    private String NomeCidade;

    @JsonProperty("SiglaPais")
    private String SiglaPais;

    @JsonProperty("DataAtualizacao")
    private String DataAtualizacao;

    // Starts as an empty list, so a fresh object or JSON without Previsao yields no entries rather
    // than null; setPrevisao can still replace it with null.
    @JsonProperty("Previsao")
    private List<Previsao> Previsao = new ArrayList<Previsao>();

    @JsonIgnore
    public String getGuid() {
        return guid;
    }

    @JsonIgnore
    public void setGuid(String guid) {
        this.guid = guid;
    }

    @JsonIgnore
    public String getPrevisaoString() {
        return previsaoString;
    }

    @JsonIgnore
    public void setPrevisaoString(String previsaoString) {
        this.previsaoString = previsaoString;
    }

    @JsonProperty("NomeCidade")
    public String getNomeCidade() {
        return NomeCidade;
    }

    @JsonProperty("NomeCidade")
    public void setNomeCidade(String nomeCidade) {
        this.NomeCidade = nomeCidade;
    }

    @JsonProperty("SiglaPais")
    public String getSiglaPais() {
        return SiglaPais;
    }

    @JsonProperty("SiglaPais")
    public void setSiglaPais(String siglaPais) {
        this.SiglaPais = siglaPais;
    }

    @JsonProperty("DataAtualizacao")
    public String getDataAtualizacao() {
        return DataAtualizacao;
    }

    @JsonProperty("DataAtualizacao")
    public void setDataAtualizacao(String dataAtualizacao) {
        this.DataAtualizacao = dataAtualizacao;
    }

    @JsonProperty("Previsao")
    public List<Previsao> getPrevisao() {
        return Previsao;
    }

    @JsonProperty("Previsao")
    public void setPrevisao(List<Previsao> previsao) {
        this.Previsao = previsao;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String[] getColumns() {
        return COLUMNS;
    }

    @Override
    public ContentValues getContentValues() {
        // Only the five columns are written; the Previsao list is saved solely through
        // previsaoString, which is stored as it stands.
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_GUID, guid);
        contentValues.put(COL_PREVISAO_STRING, previsaoString);
        contentValues.put(COL_NOME_CIDADE, NomeCidade);
        contentValues.put(COL_SIGLA_PAIS, SiglaPais);
        contentValues.put(COL_DATA_ATUALIZACAO, DataAtualizacao);
        return contentValues;
    }

    @Override
    public void setFromCursor(Cursor cursor) {
        // Reads the cursor's current row, which must be positioned on a row whose projection
        // includes every name in COLUMNS.
        guid = cursor.getString(cursor.getColumnIndex(COL_GUID));
        previsaoString = cursor.getString(cursor.getColumnIndex(COL_PREVISAO_STRING));
        NomeCidade = cursor.getString(cursor.getColumnIndex(COL_NOME_CIDADE));
        SiglaPais = cursor.getString(cursor.getColumnIndex(COL_SIGLA_PAIS));
        DataAtualizacao = cursor.getString(cursor.getColumnIndex(COL_DATA_ATUALIZACAO));
        // The list is rebuilt from the stored text as a List of Previsao; if deserialization
        // throws, the trace is printed and the list keeps the value it had before this call, e.g.
        // the empty list of a new object.
        try {
            Previsao = ObjectMapper.deserialize(ObjectMapper.getCollectionType(List.class, Previsao.class ), previsaoString);
        }
        catch ( Exception e ){
            e.printStackTrace();
        }
    }

}
