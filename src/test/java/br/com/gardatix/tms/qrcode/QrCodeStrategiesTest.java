/*
 * Feeds raw scanned texts to QrCodeHandle.processQrCode and checks what comes back. An accepted
 * text yields a QrCodeModel with the note number and, for the numeric form, the date and value; a
 * refused one yields null. Each test gives the accepted inputs first, then the refused ones.
 */
package br.com.gardatix.tms.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;

import br.com.gardatix.tms.models.QrCodeModel;
import br.com.gardatix.tms.strategies.QrCodeHandle;

/** Which NFC-e codes the strategies take, and what they read from them. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeStrategiesTest {

    private static final String KEY = "35240312345678000190650010000012341000001233";

    private final QrCodeHandle handle = new QrCodeHandle();

    @Test
    public void numericCodeGivesNumberDateAndValueAndOthersAreRefused() {
        // The fourteen digits 20240315143000 read as 15 March 2024 14:30:00, and 45.9 as the
        // value.
        QrCodeModel model = handle.processQrCode(KEY + "|20240315143000|45.9|2|a1b2");
        assertEquals(KEY, model.getNumeroNota());
        assertEquals(LocalDateTime.of(2024, 3, 15, 14, 30, 0), model.getData());
        assertEquals(45.9, model.getValor(), 0);

        assertNull(handle.processQrCode("Cardapio|do dia"));
        // A first field far shorter than the key is refused, and the next line refuses a date not
        // written as fourteen digits.
        assertNull(handle.processQrCode("123|20240315143000|45.90|"));
        assertNull(handle.processQrCode(KEY + "|2024-03-15|45.90|"));
    }

    @Test
    public void consultUrlGivesTheKeyAndOtherAddressesAreRefused() {
        // The key is the part of the p parameter before the first '|'.
        QrCodeModel model = handle.processQrCode("https://www.fazenda.sp.gov.br/nfce/qrcode?p=" + KEY + "|2|1|1|a1b2");
        assertEquals(KEY, model.getNumeroNota());
        assertEquals(KEY, handle.processQrCode("http://app.sefaz.mt.gov.br/ConsultaNFCe/qrcode.aspx?p=" + KEY + "|2|1|1|a1b2").getNumeroNota());

        assertNull(handle.processQrCode("http://www.example.com/cardapio"));
        // The same p parameter on another host is refused, so the address itself is checked.
        assertNull(handle.processQrCode("https://www.example.com/?p=" + KEY + "|2"));
        // A consult address with no p still gives a model, only without a number.
        assertNull(handle.processQrCode("https://www.fazenda.sp.gov.br/nfce/qrcode").getNumeroNota());
    }
}
