/*
 * Callback asking the listener to delete the given expense.
 */
package br.com.gardatix.tms.interfaces;

import br.com.gardatix.tms.models.Expense;

public interface ExpenseAdapterDeleteListener {

  void onDeleteExpense(Expense expense);

  }
