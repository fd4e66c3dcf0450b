/*
 * Reports whether expenses are in selection mode and whether any is selected.
 */
package br.com.gardatix.tms.interfaces;

public interface ExpenseAdapterListener {

  void onSelectingExpenses(boolean selecting, boolean hasSelected);

}
