/*
 * Accepts query addresses on the listed fazenda and sefaz .gov.br hosts and keeps only the
 * 44-digit number after "p=" as the note number; value and date stay unset.
 */
package br.com.gardatix.tms.strategies;

import br.com.gardatix.tms.interfaces.QrCodeStrategy;
import br.com.gardatix.tms.models.QrCodeModel;

import java.util.regex.Pattern;

public class StrategyUrl implements QrCodeStrategy{

    final Pattern pattern = Pattern.compile("(^http(s)?\\:\\/\\/www\\.fazenda\\.[a-z]{2}\\.gov\\.br\\/nfce\\/(qrcode)|(consultanfce)\\?p\\=[0-9]{44}\\|)" +
            "|(^http(s)?\\:\\/\\/app\\.sefaz\\.[a-z]{2}\\.gov\\.br\\/ConsultaNFCe\\/qrcode\\.aspx\\?p\\=[0-9]{44}\\|)" +
            "|(^http(s)?\\:\\/\\/www4\\.fazenda\\.[a-z]{2}\\.gov\\.br\\/consultaNFCe\\/QRCode\\?p\\=[0-9]{44}\\|)" +
            "|(^http(s)?\\:\\/\\/www\\.nfce\\.fazenda\\.[a-z]{2}\\.gov\\.br\\/(qrcode)|(consultanfce)\\?p\\=[0-9]{44}\\|)");

    @Override
    public boolean isQrCodeAccepted(String code) {
        // Only strings starting with "http" reach the pattern, the opposite of the numeric
        // strategy's check, so at most one of the two accepts any code.
        if(code.startsWith("http"))
            return pattern.matcher(code).find();
        else
            return false;
    }

    @Override
    public QrCodeModel processQrCode(String code) {
        QrCodeModel qrCodeModel = new QrCodeModel();
        String[] numeroPrincipal = code.split("[=]");
        // An accepted address without "=" leaves the note number unset.
        if (numeroPrincipal.length > 1) {
            // The text after the first "=" is split on '|' and its first piece kept, so "...?p=<44
            // digits>|2|..." yields the 44 digits.
            String[] numeroURL = numeroPrincipal[1].split("[|]");
            qrCodeModel.setNumeroNota(numeroURL[0]);
        }
        return qrCodeModel;
    }
}
