package br.com.gardatix.tms.interfaces;

/**
 * Utilizado para informar se os relatórios estão em modo de seleção.
 */

public interface ReportAdapterListener {

  void onSelectingReport(boolean selected);

}
