/*
 * Contract a timeline view holder uses to read and change the shared selection state, the last
 * position and the delete and select permissions, and to forward expense clicks and deletions.
 */
package br.com.gardatix.tms.interfaces;

import br.com.gardatix.tms.models.Expense;

public interface TimelineViewHolderCallback {

    void setSelecting(boolean selecting);

    boolean isSelecting();

    void checkSelection();

    void setLastPosition(int position);

    int getLastPosition();

    boolean canDelete();

    boolean canSelect();

    boolean isSelected(Expense expense);

    void addSelected(Expense expense);

    void removeSelected(Expense expense);

    void onClickExpense(int position, Expense expense);

    void onDeleteExpense(Expense expense);

  }
