/*
 * Accepts a code of 44 digits, 14 digits and a decimal value, each followed by '|', and turns it
 * into a model holding the note number, value and date. Codes starting with "http" are left to the
 * address strategy.
 */
package br.com.gardatix.tms.strategies;

import android.os.Build;

import br.com.gardatix.tms.interfaces.QrCodeStrategy;
import br.com.gardatix.tms.models.QrCodeModel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Pattern;

public class StrategyNumeric implements QrCodeStrategy {
    final Pattern pattern = Pattern.compile("^[0-9]{44}\\|[0-9]{14}\\|[0-9]+(\\.[0-9]{1,2})?\\|");
    @Override
    public boolean isQrCodeAccepted(String code) {
        if(!code.startsWith("http"))
            return pattern.matcher(code).find();
        else
            return false;
    }
    @Override
    public QrCodeModel processQrCode(String code) {
        QrCodeModel qrCodeModel = new QrCodeModel();
        // Splitting "A|B|C|" gives three parts because trailing empty strings are dropped, so
        // accepted input always passes the length check.
        String[] dataArray = code.split("[|]");
        if (dataArray.length > 2){
            String numeroNota = dataArray[0];
            Double valor = Double.parseDouble(dataArray[2].replace(',','.'));
            // Below API 26 java.time is unavailable, so the date stays unset while the value and
            // number are still filled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
                LocalDateTime dateTime = LocalDateTime.parse(dataArray[1], dtf);
                qrCodeModel.setData(dateTime);
            }
            qrCodeModel.setValor(valor);
            qrCodeModel.setNumeroNota(numeroNota);
        }
        return qrCodeModel;
    }

}
