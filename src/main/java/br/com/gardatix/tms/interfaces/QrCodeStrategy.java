/*
 * Strategy that decides whether a QR code string is accepted and turns it into a QrCodeModel.
 */
package br.com.gardatix.tms.interfaces;

import br.com.gardatix.tms.models.QrCodeModel;

public interface QrCodeStrategy {

  QrCodeModel processQrCode(String qrCode);

  boolean isQrCodeAccepted(String qrCode);

  }
