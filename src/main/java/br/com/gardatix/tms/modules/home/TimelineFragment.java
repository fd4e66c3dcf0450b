/*
 * Shows the current login's expenses as a list grouped by formatted date, with an instructions
 * view shown in place of the list when there are no groups. When the view is created, it loads
 * expenses through reloadTimeline, which groups them and builds a fresh adapter. It then checks
 * the connection and, if all conditions pass, fetches recent expenses from the API and reloads.
 * Afterwards callers keep the list current with updateTimelineAdd, updateTimelineEdit and
 * updateTimelineRemove, which patch the adapter's groups in place and send matching insert, change
 * or remove notifications instead of rebuilding. These patch methods work on the adapter that
 * reloadTimeline created.
 */
package br.com.gardatix.tms.modules.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.TimelineAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.interfaces.ExpenseAdapterListener;
import br.com.gardatix.tms.interfaces.ExpenseItemClickListener;
import br.com.gardatix.tms.managers.ExpenseManager;
import br.com.gardatix.tms.managers.Manager;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.TimelineItem;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.utils.NetworkUtils;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TimelineFragment extends Fragment {
    private TimelineAdapter adapter;
    private ExpenseAdapterListener expenseAdapterListener;
    private ExpenseItemClickListener expenseItemClickListener;
    /**
     * Holds the date groups built by the last reloadTimeline. The adapter is constructed over this
     * list, and checkInstructions decides visibility from its size.
     */
    private ArrayList<TimelineItem> items = new ArrayList<>();

    public void setExpenseAdapterListener(ExpenseAdapterListener expenseAdapterListener) {
        this.expenseAdapterListener = expenseAdapterListener;
    }

    public void setExpenseItemClickListener(ExpenseItemClickListener expenseItemClickListener) {
        this.expenseItemClickListener = expenseItemClickListener;
    }

    public TimelineAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // Bound by TimelineFragment$$ViewBinder
    RecyclerView recyclerView;
    public FloatingActionButton fabExpense;
    View componentInstructionsHome;
    ImageView imgArrow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_timeline, container, false);

        // Binding has to come before any use of imgArrow, recyclerView or the other bound fields
        // below.
        ButterKnife.bind(this, layout);

        // change color imgArrow
        imgArrow.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);

        // The layout manager is set before reloadTimeline attaches an adapter, because a
        // RecyclerView lays out no rows without one.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        reloadTimeline();

        NetworkUtils.checkActiveInternetConnection(getContext(), new NetworkUtils.Callback() {
            @Override
            public void isOnline(boolean online) {
                // A fragment that left its screen meanwhile has no context; a new view checks again.
                if (!isAdded()) return;
                DataHelper dataHelper = new DataHelper(getContext());
                ExpenseManager expenseManager = new ExpenseManager();
                // A sync from the API runs only when the device is online, isUsuarioLogado is true
                // and verifySyncedExpenses returns true for the current login.
                if (online && dataHelper.isUsuarioLogado() && expenseManager.verifySyncedExpenses(dataHelper.getLogin(), getContext())) {
                    syncExpensesFromApi();
                }
            }
        });

        return layout;
    }

    private void syncExpensesFromApi() {
        ExpenseManager expenseManager = new ExpenseManager();
        // The final true makes the dialog indeterminate. It stays up until the callback below
        // dismisses it.
        final ProgressDialog ringProgressDialog = ProgressDialog.show(getContext(), getString(R.string.message_please_wait), getString(R.string.message_updating_expenses), true);

        expenseManager.getMyLastExpenses(getContext(), new Manager.Callback() {
            @Override
            public void onComplete(int resultCode, Bundle resultData) {
                // The dialog is dismissed on every result, but the list is rebuilt only on
                // RESULT_OK and while the fragment is still on its screen.
                if (resultCode == Activity.RESULT_OK && isAdded()) {
                    reloadTimeline();
                }

                ringProgressDialog.dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // The cast requires the host activity to be a HomeActivity, which then receives the
            // floating button's clicks.
            fabExpense.setOnClickListener((HomeActivity) getActivity());
        }

        fabExpense.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grafite)));
    }

    public void reloadTimeline() {
        final ExpenseManager expenseManager = new ExpenseManager();
        expenseManager.getLocalExpenses(new DataHelper(getContext()).getLogin(), getContext(), new Manager.Callback() {
            @Override
            public void onComplete(int resultCode, Bundle resultData) {
                // Result code 1 leaves the current list and adapter as they are. Every other code,
                // RESULT_OK included, rebuilds both from the returned expenses.
                switch (resultCode) {
                    case 1:
                        break;
                    case Activity.RESULT_OK:
                    default:
                        items = new ArrayList<>();
                        ArrayList<Expense> expenses = (ArrayList<Expense>) resultData.getSerializable(Configurations.EXTRA_ITEMS);

                        // A LinkedHashMap keeps the groups in the order each date first appears in
                        // the returned list. For example, expenses dated A, B, A give two groups:
                        // A holds the first and third expense, and B holds the second.
                        LinkedHashMap<String, ArrayList<Expense>> expensesByDate = new LinkedHashMap<>();
                        for (Expense expense : expenses) {
                            String key = FormatterUtil.formatDate(expense.getDate());
                            if (!expensesByDate.containsKey(key)) {
                                expensesByDate.put(key, new ArrayList<Expense>());
                            }

                            expensesByDate.get(key).add(expense);
                        }

                        for(Map.Entry<String, ArrayList<Expense>> entry: expensesByDate.entrySet()) {
                            TimelineItem item = new TimelineItem(entry.getKey(), "", entry.getValue());
                            items.add(item);
                        }

                        // A new adapter replaces any earlier one, so the positions the patch
                        // methods below compute refer to this rebuilt list.
                        adapter = new TimelineAdapter(items, expenseAdapterListener, null, expenseItemClickListener);
                        recyclerView.setAdapter(adapter);

                        checkInstructions();
                        break;
                }
            }
        });
    }

    /* ADD ITEM */

    public void updateTimelineAdd(final Expense expense){
        // Before the first reloadTimeline result there is no adapter, so the expense is not shown
        // here.
        if (adapter == null) return;

        String date = FormatterUtil.formatDate(expense.getDate());
        TimelineItem foundItem = adapter.get(date);
        // There are three cases. With no group for the date, a new group goes to the top. A group
        // without the expense gets it as its first child. A group that already holds an equal
        // expense (by equals) has that entry replaced.
        if(foundItem == null) {
            TimelineItem newItem = new TimelineItem(date, "", new ArrayList<Expense>());
            newItem.getExpenses().add(expense);
            addNewTimelineItem(newItem);
        } else if (!foundItem.getExpenses().contains(expense)) {
            addNewExpense(foundItem, expense);
        } else {
            modifyExpense(foundItem, expense);
        }
    }

    /* EDIT ITEM */

    public void updateTimelineEdit(Expense oldExpense, Expense newExpense) {
        String newDate = FormatterUtil.formatDate(newExpense.getDate());
        String oldDate = "";
        if (oldExpense != null) {
            oldDate = FormatterUtil.formatDate(oldExpense.getDate());
        }
        // The old expense is taken out of its old group only when the date changed. With the same
        // date, updateTimelineAdd below finds it in its group and replaces it in place.
        if (!newDate.equals(oldDate)) {
            TimelineItem foundItem = adapter.get(oldDate);
            if (foundItem != null && foundItem.getExpenses().contains(oldExpense)) {
                removeExpense(foundItem, oldExpense);
                // After a removal the list scrolls to the top, where updateTimelineAdd places any
                // newly created date group.
                recyclerView.smoothScrollToPosition(0);
            }
        }
        updateTimelineAdd(newExpense);
    }

    /* REMOVE ITEM */

    public void updateTimelineRemove(Expense expense) {
        String date = FormatterUtil.formatDate(expense.getDate());
        TimelineItem foundItem = adapter.get(date);
        if(foundItem != null && foundItem.getExpenses().contains(expense)) {
            removeExpense(foundItem, expense);
        }
    }
    /* METHODS */

    private void addNewTimelineItem(TimelineItem item) {
        // New groups are always inserted at parent position 0, the top of the list.
        getAdapter().getParentItemList().add(0, item);
        getAdapter().notifyParentItemInserted(0);

        checkInstructions();
    }

    private void addNewExpense(TimelineItem item, Expense expense) {
        item.getExpenses().add(0, expense);
        // The expense was just inserted at index 0 and was not in the group before, so indexOf
        // returns 0 and the child notification is for the group's first row.
        getAdapter().notifyChildItemInserted(adapter.indexOf(item.getDate()), item.getExpenses().indexOf(expense));

        checkInstructions();
    }

    private void modifyExpense(TimelineItem item, Expense expense){
        // Replacing at the index of the equal entry swaps in the new object but keeps its
        // position, so a single change notification is enough.
        item.getExpenses().set(item.getExpenses().indexOf(expense), expense);
        getAdapter().notifyChildItemChanged(adapter.indexOf(item.getDate()), item.getExpenses().indexOf(expense));

        checkInstructions();
    }

    public void removeExpense(TimelineItem item, Expense expense) {
        // The child index is read before the expense is removed, so this notification has to come
        // first; after removal, indexOf would return -1.
        getAdapter().notifyChildItemRemoved(adapter.indexOf(item.getDate()), item.getExpenses().indexOf(expense));
        item.getExpenses().remove(expense);

        // A group left empty is removed as well, again notifying with its index before it leaves
        // the parent list.
        if (item.getExpenses().size() == 0){
            getAdapter().notifyParentItemRemoved(adapter.indexOf(item.getDate()));
            getAdapter().getParentItemList().remove(item);
        }

        checkInstructions();
    }

    public void checkInstructions() {
        // The list and the instructions view are kept opposite: with no groups the list is hidden
        // and the instructions shown, and with any group it is the reverse. Each view is changed
        // only when its current visibility differs.
        if (items.size() <= 0 && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        } else if (items.size() > 0 && recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (items.size() <= 0 && componentInstructionsHome.getVisibility() == View.GONE) {
            componentInstructionsHome.setVisibility(View.VISIBLE);
        } else if (items.size() > 0 && componentInstructionsHome.getVisibility() == View.VISIBLE) {
            componentInstructionsHome.setVisibility(View.GONE);
        }
    }
}
