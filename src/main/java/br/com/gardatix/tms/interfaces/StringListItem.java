package br.com.gardatix.tms.interfaces;

/**
 * Interface que algumas classes da aplicação deverão implementar para que possam ter uma representação em string
 * a ser exibida em componentes da tela.
 */

public interface StringListItem {

  /**
   * @return representação em String da instância da classe.
   */
  String getStringValue();

}
