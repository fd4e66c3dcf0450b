package br.com.gardatix.tms.interfaces;

/**
 * Utilizado para informar se os recibos estão em modo de seleção.
 */

public interface ReceiptAdapterListener {

  /**
   * Receivers toggle their selection-mode UI from this flag.
   */
  void onSelectingReceipt(boolean selecting);

}
