package br.com.gardatix.tms.interfaces;

/**
 * Interface a ser utilizada para tratar a seleção de um item de uma lista pelo seu índice.
 */

public interface ListItemSelectListener {

  /**
   * Only the index is passed; the receiver looks up the item.
   */
  void onSelectListItem(int index);

  }
