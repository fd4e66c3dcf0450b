/*
 * Callback for a tapped list item, passing its position and an untyped object.
 */
package br.com.gardatix.tms.interfaces;

public interface ListClickListener {

  void onItemClick(int position, Object obj);

  }
