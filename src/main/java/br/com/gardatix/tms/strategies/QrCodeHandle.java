package br.com.gardatix.tms.strategies;

import br.com.gardatix.tms.interfaces.QrCodeStrategy;
import br.com.gardatix.tms.models.QrCodeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries each strategy in list order and hands the code to the first one whose isQrCodeAccepted
 * returns true.
 */
public class QrCodeHandle {
    List<QrCodeStrategy> qrCodeStrategyList;
    public QrCodeHandle(){
        qrCodeStrategyList = new ArrayList<>();
        qrCodeStrategyList.add(new StrategyNumeric());
        qrCodeStrategyList.add(new StrategyUrl());
    }
    public QrCodeModel processQrCode(String qrCode){
        for (QrCodeStrategy strategy : qrCodeStrategyList) {
            if (strategy.isQrCodeAccepted(qrCode)) {
                return strategy.processQrCode(qrCode);
            }
        }
        // Null means no strategy accepted the code.
        return null;
    }
}
