/*
 * Holds one user's profile and agency display fields as a Jackson-bound bean with no logic beyond
 * plain getters and setters. Each field and each of its two accessors carry the same @JsonProperty
 * name, so the JSON keys are exactly the capitalized names shown, in the order set by
 * @JsonPropertyOrder. Jackson fills the object through the setters when reading and reads it back
 * through the getters when writing. Serializable lets the whole object be passed as a single
 * value.
 */
package br.com.gardatix.tms.models;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * NON_NULL only ever drops the String fields: a null Email or LogoAgencia is left out of the
 * output, while the four primitive boolean flags can never be null and are always written, for
 * example "MultiAgencia":false.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "UserId",
    "Nome",
    "Sobrenome",
    "NomeCompleto",
    "Email",
    "Telefone",
    "Solicitante",
    "NomeAgencia",
    "TelefoneAgencia",
    "CorAgencia",
    "LogoCliente",
    "LogoClienteEncontrado",
    "LogoAgencia",
    "LogoAgenciaEncontrado",
    "MultiAgencia"
})
public class User implements Serializable {

    // Field, getter and setter all name "UserId", so Jackson joins them into one property keyed
    // exactly "UserId" instead of deriving a lower-camel "userId" from the accessor name; renaming
    // one of the three annotations alone would split the property.
    @JsonProperty("UserId")
    private String UserId;
    @JsonProperty("Nome")
    private String Nome;
    @JsonProperty("Sobrenome")
    private String Sobrenome;
    @JsonProperty("NomeCompleto")
    private String NomeCompleto;
    @JsonProperty("Email")
    private String Email;
    @JsonProperty("Telefone")
    private String Telefone;
    // A primitive boolean, so when "Solicitante" is missing from incoming JSON the value stays
    // false rather than unknown; callers cannot tell "absent" from "false".
    @JsonProperty("Solicitante")
    private boolean Solicitante;
    @JsonProperty("NomeAgencia")
    private String NomeAgencia;
    @JsonProperty("TelefoneAgencia")
    private String TelefoneAgencia;
    @JsonProperty("CorAgencia")
    private String CorAgencia;
    @JsonProperty("LogoCliente")
    private String LogoCliente;
    // Set independently of LogoCliente; nothing in this class keeps the flag and the logo string
    // consistent, so whoever fills one must also set the other.
    @JsonProperty("LogoClienteEncontrado")
    private boolean LogoClienteEncontrado;
    @JsonProperty("LogoAgencia")
    private String LogoAgencia;
    @JsonProperty("LogoAgenciaEncontrado")
    private boolean LogoAgenciaEncontrado;
    @JsonProperty("MultiAgencia")
    private boolean MultiAgencia;

    @JsonProperty("UserId")
    public String getUserId() {
        return UserId;
    }

    @JsonProperty("UserId")
    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    @JsonProperty("Nome")
    public String getNome() {
        return Nome;
    }

    @JsonProperty("Nome")
    public void setNome(String Nome) {
        this.Nome = Nome;
    }

    @JsonProperty("Sobrenome")
    public String getSobrenome() {
        return Sobrenome;
    }

    @JsonProperty("Sobrenome")
    public void setSobrenome(String Sobrenome) {
        this.Sobrenome = Sobrenome;
    }

    @JsonProperty("NomeCompleto")
    public String getNomeCompleto() {
        return NomeCompleto;
    }

    @JsonProperty("NomeCompleto")
    public void setNomeCompleto(String NomeCompleto) {
        this.NomeCompleto = NomeCompleto;
    }

    @JsonProperty("Email")
    public String getEmail() {
        return Email;
    }

    @JsonProperty("Email")
    public void setEmail(String Email) {
        this.Email = Email;
    }

    @JsonProperty("Telefone")
    public String getTelefone() {
        return Telefone;
    }

    @JsonProperty("Telefone")
    public void setTelefone(String Telefone) {
        this.Telefone = Telefone;
    }

    // Boolean getters use the "is" prefix; the explicit annotation keeps the key "Solicitante"
    // instead of the "solicitante" Jackson would infer from isSolicitante.
    @JsonProperty("Solicitante")
    public boolean isSolicitante() {
        return Solicitante;
    }

    @JsonProperty("Solicitante")
    public void setSolicitante(boolean Solicitante) {
        this.Solicitante = Solicitante;
    }

    @JsonProperty("NomeAgencia")
    public String getNomeAgencia() {
        return NomeAgencia;
    }

    @JsonProperty("NomeAgencia")
    public void setNomeAgencia(String NomeAgencia) {
        this.NomeAgencia = NomeAgencia;
    }

    @JsonProperty("TelefoneAgencia")
    public String getTelefoneAgencia() {
        return TelefoneAgencia;
    }

    @JsonProperty("TelefoneAgencia")
    public void setTelefoneAgencia(String TelefoneAgencia) {
        this.TelefoneAgencia = TelefoneAgencia;
    }

    @JsonProperty("CorAgencia")
    public String getCorAgencia() {
        return CorAgencia;
    }

    @JsonProperty("CorAgencia")
    public void setCorAgencia(String CorAgencia) {
        this.CorAgencia = CorAgencia;
    }

    @JsonProperty("LogoCliente")
    public String getLogoCliente() {
        return LogoCliente;
    }

    @JsonProperty("LogoCliente")
    public void setLogoCliente(String LogoCliente) {
        this.LogoCliente = LogoCliente;
    }

    @JsonProperty("LogoClienteEncontrado")
    public boolean isLogoClienteEncontrado() {
        return LogoClienteEncontrado;
    }

    @JsonProperty("LogoClienteEncontrado")
    public void setLogoClienteEncontrado(boolean LogoClienteEncontrado) {
        this.LogoClienteEncontrado = LogoClienteEncontrado;
    }

    @JsonProperty("LogoAgencia")
    public String getLogoAgencia() {
        return LogoAgencia;
    }

    @JsonProperty("LogoAgencia")
    public void setLogoAgencia(String LogoAgencia) {
        this.LogoAgencia = LogoAgencia;
    }

    @JsonProperty("LogoAgenciaEncontrado")
    public boolean isLogoAgenciaEncontrado() {
        return LogoAgenciaEncontrado;
    }

    @JsonProperty("LogoAgenciaEncontrado")
    public void setLogoAgenciaEncontrado(boolean LogoAgenciaEncontrado) {
        this.LogoAgenciaEncontrado = LogoAgenciaEncontrado;
    }

    @JsonProperty("MultiAgencia")
    public boolean isMultiAgencia() {
        return MultiAgencia;
    }

    @JsonProperty("MultiAgencia")
    public void setMultiAgencia(boolean MultiAgencia) {
        this.MultiAgencia = MultiAgencia;
    }
}
