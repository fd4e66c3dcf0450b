/*
 * Shows a list of expenses passed in through the intent and returns a choice to the caller. In
 * single mode, tapping an expense finishes with RESULT_OK and puts that expense under
 * EXTRA_SELECTED_ITEM. In multiple mode, taps are ignored here. The adapter keeps a selection that
 * starts from EXTRA_SELECTED_ITEMS, and the save menu item returns that selection under the same
 * key. Back and the toolbar arrow finish with RESULT_CANCELED, and every finish plays the same
 * closing animation.
 */
package br.com.gardatix.tms.modules.listselect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.ExpenseAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.interfaces.ExpenseAdapterListener;
import br.com.gardatix.tms.interfaces.ExpenseItemClickListener;
import br.com.gardatix.tms.models.Expense;

import butterknife.ButterKnife;

import java.util.ArrayList;

public class ExpenseSelectActivity extends Activity implements ExpenseAdapterListener, ExpenseItemClickListener {

    RecyclerView recyclerView;

    Toolbar toolbar;

    ExpenseAdapter expenseAdapter;
    ArrayList<Expense> listItems;

    boolean isMultipleSelect;
    ArrayList<Expense> selectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_select);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The bar colour comes from the stored agency colour string, and Color.parseColor
            // throws IllegalArgumentException if that string is not a colour it can parse, such as
            // #RRGGBB.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }

        // There is no null check here. If the intent has no extras, getExtras() returns null and
        // this line throws. If the key is missing, the adapter is built with a null list.
        listItems = (ArrayList<Expense>) getIntent().getExtras().getSerializable(Configurations.EXTRA_ITEMS);
        expenseAdapter = new ExpenseAdapter(listItems, this);
        expenseAdapter.setExpenseItemClickListener(this);
        // canSelect stays off in both modes, and only multiple mode switches selecting on below.
        expenseAdapter.setCanSelect(false);

        isMultipleSelect = getIntent().getBooleanExtra(Configurations.EXTRA_IS_MULTIPLE_SELECT, false);
        if (isMultipleSelect) {
            selectedItems = (ArrayList<Expense>) getIntent().getExtras().getSerializable(Configurations.EXTRA_SELECTED_ITEMS);
            // A caller may open multiple mode with no earlier picks, and the empty list keeps the
            // adapter from getting a null selection.
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
            expenseAdapter.setSelectedItems(selectedItems);
            expenseAdapter.setSelecting(true);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(expenseAdapter);

        if (isMultipleSelect) {
            Application.trackScreen("SelectMultipleExpense");
        } else {
            Application.trackScreen("SelectExpense");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title is set here rather than in onCreate, so it is applied again each time the
        // screen comes back to the foreground.
        toolbar.setTitle(R.string.screen_label_expense_select);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_expense_select_list, menu);

        // Save is hidden in single mode because a tap already returns the result there.
        if (!isMultipleSelect) {
            menu.findItem(R.id.action_save).setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                Application.trackAction("Click", "ExpenseItemsSelect");
                sendResultsBack();
                return true;
            default:
                // Other ids, including home, are not consumed here, and the toolbar's navigation
                // listener set in onCreate handles the up arrow.
                return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back, including through the toolbar arrow, reports RESULT_CANCELED with no
        // data intent.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default closing transition with stay_stopped and top_down_out, and every
        // path out of this screen runs through this override.
        overridePendingTransition(R.anim.stay_stopped, R.anim.top_down_out);
    }

    @Override
    public void onSelectingExpenses(boolean isSelecting, boolean canSync) {
        // In multiple-select mode the adapter must always stay in selecting state
        if (isMultipleSelect) {
            // Only a notice that selecting ended turns it back on. canSync is never read.
            if (!isSelecting) {
                expenseAdapter.setSelecting(true);
            }
        }
    }

    @Override
    public void onClickExpense(int position, Expense expense) {
        // In multiple mode the picks are collected in the adapter, so a tap must not close the
        // screen.
        if (isMultipleSelect) return;
        Application.trackAction("Click", "ExpenseItemSelect");

        Intent data = new Intent();
        data.putExtra(Configurations.EXTRA_SELECTED_ITEM, expense);
        setResult(RESULT_OK, data);

        finish();
    }

    private void sendResultsBack() {
        Intent data = new Intent();
        // Returns the adapter's current selection, which began as the list passed in
        // EXTRA_SELECTED_ITEMS, under that same key.
        data.putExtra(Configurations.EXTRA_SELECTED_ITEMS, expenseAdapter.getSelectedItems());
        setResult(RESULT_OK, data);

        finish();
    }
}
