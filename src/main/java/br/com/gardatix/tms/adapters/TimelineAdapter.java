/*
 * Shows expenses grouped by date in an expandable list: each TimelineItem is a parent row and its
 * Expense objects are child rows. Child view holders call back into the adapter through
 * TimelineViewHolderCallback to report clicks, deletions and selection changes. The adapter keeps
 * the selected expenses and the selecting flag. It reports that flag to ExpenseAdapterListener,
 * along with whether any corporate expense is still unsynced. The sync and lookup helpers scan the
 * parent list in order.
 */
package br.com.gardatix.tms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.interfaces.ExpenseAdapterDeleteListener;
import br.com.gardatix.tms.interfaces.ExpenseAdapterListener;
import br.com.gardatix.tms.interfaces.ExpenseItemClickListener;
import br.com.gardatix.tms.interfaces.TimelineViewHolderCallback;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.TimelineItem;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.ArrayList;
import java.util.List;

public class TimelineAdapter extends ExpandableRecyclerAdapter<TimelineViewHolder, TimelineExpenseViewHolder>
        implements TimelineViewHolderCallback{

    /**
     * The same list object given to super. The constructor's cast fails unless the caller passes
     * an ArrayList.
     */
    private ArrayList<TimelineItem> items;
    private ExpenseAdapterListener expenseAdapterListener;
    private ExpenseAdapterDeleteListener expenseAdapterDeleteListener;
    private ExpenseItemClickListener listener;
    /**
     * Starts at -1 and is only stored and returned here, for the child holders through
     * getLastPosition and setLastPosition.
     */
    private int lastPosition;

    /**
     * Expenses the user has ticked, in the order they were added. Adding the same expense twice
     * keeps two entries, and removeSelected drops only the first.
     */
    private ArrayList<Expense> selectedItems;

    /**
     * Starts true and nothing in this class changes it, so canSelect always returns true.
     */
    private boolean canSelect;
    private boolean isSelecting;

    public TimelineAdapter(List<? extends ParentListItem> items,
                           ExpenseAdapterListener expenseAdapterListener,
                           ExpenseAdapterDeleteListener expenseAdapterDeleteListener,
                           ExpenseItemClickListener listener) {
        super(items);
        this.items = (ArrayList<TimelineItem>) items;
        this.lastPosition = -1;
        this.canSelect = true;
        this.isSelecting = false;
        selectedItems = new ArrayList<>();
        this.expenseAdapterListener = expenseAdapterListener;
        this.expenseAdapterDeleteListener = expenseAdapterDeleteListener;
        this.listener = listener;
    }

    public void setItems(ArrayList<TimelineItem> items) {
        // The list handed to super is filled in place, and the shown rows follow it through the
        // parent notify calls: the old parents leave, the new ones come in.
        for (int i = this.items.size() - 1; i >= 0; i--) {
            notifyParentItemRemoved(i);
        }
        this.items.clear();
        this.items.addAll(items);
        for (int i = 0; i < items.size(); i++) {
            notifyParentItemInserted(i);
        }
    }

    public ArrayList<Expense> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @NonNull
    @Override
    public List<TimelineItem> getParentItemList() {
        return items;
    }

    @NonNull
    @Override
    public TimelineViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup) {
        View v = LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.list_item_timeline,
        parentViewGroup, false);
        return new TimelineViewHolder(v);
    }

    @NonNull
    @Override
    public TimelineExpenseViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup) {
        View v = LayoutInflater.from(childViewGroup.getContext()).inflate(R.layout.list_item_expense_timeline,
                childViewGroup, false);
        return new TimelineExpenseViewHolder(v, this, childViewGroup.getContext());
    }

    @Override
    public void onBindParentViewHolder(@NonNull TimelineViewHolder holder, int position, @NonNull ParentListItem parentListItem) {
        TimelineItem item = (TimelineItem) parentListItem;
        holder.bindData(item);
    }

    @Override
    public void onBindChildViewHolder(@NonNull TimelineExpenseViewHolder holder, int position, @NonNull Object childItem) {
        Expense item = (Expense) childItem;
        holder.bindData(item, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Reports the current state as soon as the list is attached, so the host's UI starts in
        // step with the adapter, including whether anything is left to sync.
        super.onAttachedToRecyclerView(recyclerView);
        if (expenseAdapterListener != null) {
            expenseAdapterListener.onSelectingExpenses(isSelecting, containsUnsync());
        }
    }

    @Override
    public boolean canSelect() {
        return canSelect;
    }

    @Override
    public boolean isSelecting() {
        return isSelecting;
    }

    @Override
    public void setSelecting(boolean selecting) {
        if (isSelecting != selecting) {
            isSelecting = selecting;
            if (!selecting) {
                selectedItems = new ArrayList<>();
            }
        }
        if (expenseAdapterListener != null) {
            expenseAdapterListener.onSelectingExpenses(isSelecting, containsUnsync());
        }
    }

    @Override
    public void onClickExpense(int position, Expense item) {
        if (listener != null) {
            listener.onClickExpense(position, item);
        }
    }

    @Override
    public void onDeleteExpense(Expense item) {
        if (expenseAdapterDeleteListener != null) {
            expenseAdapterDeleteListener.onDeleteExpense(item);
        }
    }

    @Override
    public boolean isSelected(Expense item) {
        return selectedItems.contains(item);
    }

    @Override
    public void removeSelected(Expense item) {
        selectedItems.remove(item);
    }

    @Override
    public void addSelected(Expense item) {
        selectedItems.add(item);
    }

    @Override
    public void checkSelection() {
        if (selectedItems == null || selectedItems.size() == 0) {
            isSelecting = false;
        } else {
            isSelecting = true;
        }
        if (expenseAdapterListener != null) {
            expenseAdapterListener.onSelectingExpenses(isSelecting, containsUnsync());
        }
    }

    @Override
    public int getLastPosition() {
        return lastPosition;
    }

    @Override
    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * Keeps only selected expenses that are corporate and not yet synced. The result can therefore
     * be empty even while items are selected.
     */
    public ArrayList<Expense> getSelectedItemsToSync() {
        ArrayList<Expense> selected = new ArrayList<>();
        for (Expense expense : selectedItems) {
            if (expense.isCorporate() && !expense.isSync()) {
                selected.add(expense);
            }
        }
        return selected;
    }

    /**
     * Same test as getSelectedItemsToSync, applied to every expense of every date regardless of
     * selection, in parent then child order.
     */
    public ArrayList<Expense> getAllItemsToSync() {
        ArrayList<Expense> selected = new ArrayList<>();
        for (TimelineItem item : items) {
            for (Expense expense : item.getExpenses()) {
                if (expense.isCorporate() && !expense.isSync()) {
                    selected.add(expense);
                }
            }
        }
        return selected;
    }

    /**
     * True exactly when getSelectedItemsToSync would return a non-empty list. The loop keeps going
     * after a match, but the result no longer changes.
     */
    public boolean canSync() {
        boolean result = false;
        if (selectedItems != null) {
            for (Expense expense : selectedItems) {
                if (expense.isCorporate() && !expense.isSync()) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean containsUnsync() {
        for (TimelineItem item : items) {
            for (Expense expense : item.getExpenses()) {
                if (expense.isCorporate() && !expense.isSync()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsSync() {
        for (TimelineItem item : items) {
            for (Expense expense : item.getExpenses()) {
                if (expense.isCorporate() && expense.isSync()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dates are matched with equals on the stored string, so the caller's date must be in the same
     * form as TimelineItem dates. A null date matches nothing.
     */
    public boolean contains(String date) {
        if (date == null) {
            return false;
        }
        for (TimelineItem item : items) {
            if (date.equals(item.getDate())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first parent with that date, so when two items share a date the later one is
     * never returned.
     */
    public TimelineItem get(String date) {
        if (date == null) {
            return null;
        }
        for (TimelineItem item : items) {
            if (date.equals(item.getDate())) {
                return item;
            }
        }
        return null;
    }

    /**
     * A missing date reaches -1 through get returning null. With parents dated A, B and C, indexOf
     * of B gives 1, and indexOf of D gives -1 as long as the list holds no null entry.
     */
    public int indexOf(String date) {
        if (date == null) {
            return -1;
        }
        return items.indexOf(get(date));
    }
}
