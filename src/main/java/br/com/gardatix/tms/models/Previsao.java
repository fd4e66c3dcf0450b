/*
 * Holds one day of a weather forecast read from JSON: the day, temperature, conditions, minimum,
 * maximum, humidity and an image value. Every field is a String, so the numbers come in as text
 * and are never parsed here. The JSON keys are Portuguese words with a capital first letter, and
 * the fields use the same capitalized names. Each key is bound by annotations on the field, the
 * getter and the setter. Unlike the other models, this class is not Serializable, so it cannot be
 * passed wherever Java serialization is needed.
 */
package br.com.gardatix.tms.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * NON_NULL leaves out any field that is null. The property order fixes the key order when the
 * forecast is written back to JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({ "Dia", "Temperatura", "Tempo", "Minima", "Maxima", "Umidade", "Imagem" })
public class Previsao {
    // The field names begin with a capital letter to match the keys. The setters take lowercase
    // parameters, so the two names differ only in case.
    @JsonProperty("Dia")
    private String Dia;

    @JsonProperty("Temperatura")
    private String Temperatura;

    @JsonProperty("Tempo")
    private String Tempo;

    @JsonProperty("Minima")
    private String Minima;

    @JsonProperty("Maxima")
    private String Maxima;

    @JsonProperty("Umidade")
    private String Umidade;

    @JsonProperty("Imagem")
    private String Imagem;

    @JsonProperty("Dia")
    public String getDia() {
        return Dia;
    }
    @JsonProperty("Dia")
    public void setDia(String dia) {
        this.Dia = dia;
    }

    @JsonProperty("Temperatura")
    public String getTemperatura() {
        return Temperatura;
    }
    @JsonProperty("Temperatura")
    public void setTemperatura(String temperatura) {
        this.Temperatura = temperatura;
    }

    @JsonProperty("Tempo")
    public String getTempo() {
        return Tempo;
    }
    @JsonProperty("Tempo")
    public void setTempo(String tempo) {
        this.Tempo = tempo;
    }

    @JsonProperty("Minima")
    public String getMinima() {
        return Minima;
    }
    @JsonProperty("Minima")
    public void setMinima(String minima) {
        this.Minima = minima;
    }

    @JsonProperty("Maxima")
    public String getMaxima() {
        return Maxima;
    }
    @JsonProperty("Maxima")
    public void setMaxima(String maxima) {
        this.Maxima = maxima;
    }

    @JsonProperty("Umidade")
    public String getUmidade() {
        return Umidade;
    }
    @JsonProperty("Umidade")
    public void setUmidade(String umidade) {
        this.Umidade = umidade;
    }

    // Imagem is kept as an opaque string. Nothing in this class checks whether it is a URL, a file
    // name or an icon code.
    @JsonProperty("Imagem")
    public String getImagem() {
        return Imagem;
    }

    @JsonProperty("Imagem")
    public void setImagem(String imagem) {
        this.Imagem = imagem;
    }
}
