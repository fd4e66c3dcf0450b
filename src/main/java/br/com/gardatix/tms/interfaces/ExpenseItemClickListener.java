/*
 * Callback for a tapped expense together with its list position.
 */
package br.com.gardatix.tms.interfaces;

import br.com.gardatix.tms.models.Expense;

public interface ExpenseItemClickListener {

  void onClickExpense(int position, Expense expense);

  }
