package br.com.gardatix.tms.interfaces;

/**
 * Interface para tratar o clique de um relatório em uma lista de relatórios.
 */

public interface ReportItemClickListener {

  /**
   * Only the position is passed; the receiver resolves the report.
   */
  void onClickReportListItem(int position);

  }
