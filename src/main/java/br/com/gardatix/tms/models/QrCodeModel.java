package br.com.gardatix.tms.models;

import java.time.LocalDateTime;

/**
 * What a fiscal note's QR code gives: the note number, its value and its date. A null date means
 * the code could not be read.
 */
public class QrCodeModel {

    private LocalDateTime data;
    private Double valor;
    private String numeroNota;

    public LocalDateTime getData() {
        return data;
    }

    public void setData(LocalDateTime data) {
        this.data = data;
    }

    public Double getValor() {
        return valor;
    }

    public void setValor(Double valor) {
        this.valor = valor;
    }

    public String getNumeroNota() {
        return numeroNota;
    }

    public void setNumeroNota(String numeroNota) {
        this.numeroNota = numeroNota;
    }
}
