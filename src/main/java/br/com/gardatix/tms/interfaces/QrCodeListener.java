/*
 * Hands a QR code result string to the listener.
 */
package br.com.gardatix.tms.interfaces;

public interface QrCodeListener {

  void result(String qrCodeResult);

}
