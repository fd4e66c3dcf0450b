/*
 * Shows a list of expenses as timeline cards in a RecyclerView and lets the user pick several of
 * them at once. Each ViewHolder binds its views with ButterKnife. bindData fills the text and
 * badge in setHolderData and the icons and selection look in setHolderView. A long click starts
 * selection and toggles the card, and later plain clicks keep toggling until the selection is
 * empty. The adapter and every holder share selectedItems, isSelecting and canSync. toggleExpense
 * and setSelecting report the resulting state to the ExpenseAdapterListener given to the
 * constructor.
 */
package br.com.gardatix.tms.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.interfaces.ExpenseAdapterDeleteListener;
import br.com.gardatix.tms.interfaces.ExpenseAdapterListener;
import br.com.gardatix.tms.interfaces.ExpenseItemClickListener;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.utils.AnimatorUtil;
import br.com.gardatix.tms.utils.FormatterUtil;

import butterknife.ButterKnife;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ViewHolder> {

    /**
     * This may be null, in which case getItemCount reports zero rows. Holders index it directly by
     * adapter position.
     */
    private ArrayList<Expense> items;
    /**
     * The selection is held by reference and matched through Expense.equals. It is replaced by a
     * new empty list on setItems and when setSelecting turns selection off.
     */
    private ArrayList<Expense> selectedItems;
    private ExpenseItemClickListener listener;
    private ExpenseAdapterDeleteListener expenseAdapterDeleteListener;
    private ExpenseAdapterListener expenseAdapterListener;
    /**
     * This is the highest position animated so far. Starting at -1 lets position 0 animate on its
     * first bind. It only ever grows and setItems does not reset it, so each position slides in at
     * most once per adapter.
     */
    private int lastPosition = -1;
    private boolean isSelecting;
    /**
     * This is true when at least one selected expense is corporate and not yet synced. It is
     * recomputed from scratch in setSelecting and checkSelecting.
     */
    private boolean canSync;
    /**
     * When false, long clicks are consumed without starting or changing a selection. Plain clicks
     * already in selection mode still toggle.
     */
    private boolean canSelect;

    public ExpenseAdapter(ArrayList<Expense> items, ExpenseAdapterListener expenseAdapterListener) {
        this.items = items;
        this.selectedItems = new ArrayList<>();
        this.expenseAdapterListener = expenseAdapterListener;
        this.canSelect = true;
    }

    public void setCanSelect(boolean canSelect){
        this.canSelect = canSelect;
    }

    /**
     * This returns the live list, so callers' changes show up in the adapter without any notify
     * call.
     */
    public ArrayList<Expense> getItems() {
        return items;
    }

    public ArrayList<Expense> getSelectedItems() {
        return selectedItems;
    }

    /**
     * This clears the selection and redraws, but it leaves isSelecting unchanged and makes no
     * listener call.
     */
    public void setItems(ArrayList<Expense> items) {
        this.items = items;
        this.selectedItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * The listener is called on every invocation, even when the mode does not change, with canSync
     * recomputed. For example, turning selection off with three items selected empties the list,
     * so the callback gets (false, false).
     */
    public void setSelecting(boolean selecting) {
        if (isSelecting != selecting) {
            // notifyDataSetChanged only schedules the rebind. Holders rebound on the next layout
            // pass therefore see the isSelecting value set just below.
            notifyDataSetChanged();
            isSelecting = selecting;
            if (!selecting) {
                selectedItems = new ArrayList<>();
            }
        }

        canSync = false;

        // Example: if one selected expense is corporate and not synced, canSync becomes true. Both
        // paths make the same callback; the early return only skips the second call.
        if (selectedItems != null && selectedItems.size() > 0){
            for (Expense exp : selectedItems){
                if (exp != null && exp.isCorporate() && !exp.isSync()){
                    canSync = true;
                    break;
                }
            }
            expenseAdapterListener.onSelectingExpenses(isSelecting, canSync);
            return;
        }

        expenseAdapterListener.onSelectingExpenses(isSelecting, canSync);
    }

    /**
     * This makes no redraw and no listener call. The list must be non-null and mutable, because
     * toggleExpense calls contains, add and remove on it.
     */
    public void setSelectedItems(ArrayList<Expense> items) {
        this.selectedItems = items;
    }

    public void setExpenseItemClickListener(ExpenseItemClickListener listener) {
        this.listener = listener;
    }

    public void setExpenseAdapterDeleteListener(ExpenseAdapterDeleteListener expenseAdapterDeleteListener) {
        this.expenseAdapterDeleteListener = expenseAdapterDeleteListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only for its layout parameters.
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item_expense_timeline, parent, false);
        // Return a new holder instance
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * These fields are filled by ExpenseAdapter$ViewHolder$$ViewBinder through
         * ButterKnife.bind in the constructor.
         */
        View mainView;
        View line;
        TextView textViewDate;
        TextView textViewDescription;
        TextView textViewPlace;
        TextView textViewCurrency;
        TextView textViewValue;

        ImageView imgCategory;
        ImageView imgRefundType;
        ImageView imgReceipt;
        ImageView imgPaymentMethod;
        ImageView imgAttached;

        TextView badge;
        ImageView imgCorporate;
        ImageView imgSync;
        ImageView imgAlert;
        ImageView imgDelete;

        ImageView imgErroGiadig;


        /**
         * These hold the position and expense from the last successful bindData. The click
         * handlers read them, so they are null or zero before the first bind.
         */
        int position;
        Expense expense;

        public ViewHolder(View mainView) {
            super(mainView);
            // Binding has to come before the listener setup, because imgDelete and line are used
            // below.
            ButterKnife.bind(this, mainView);

            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In selection mode a click toggles the card instead of opening the expense.
                    if (isSelecting) {
                        toggleExpense(expense);
                        return;
                    }

                    if (listener != null) {
                        listener.onClickExpense(position, expense);
                    }
                }
            });

            mainView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long click, so Android does not also deliver a
                    // plain click for the same press.
                    if (!canSelect){
                        return true;
                    }
                    // This enters selection mode right away. checkSelecting, reached through
                    // toggleExpense, then recomputes the flag from the selection's size.
                    if (!isSelecting) {
                        isSelecting = true;
                    }
                    toggleExpense(expense);
                    return true;
                }
            });

            // The delete icon is shown only when a delete listener is set, as decided in
            // setHolderView. This null check covers a listener cleared after binding.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expenseAdapterDeleteListener != null){
                        expenseAdapterDeleteListener.onDeleteExpense(expense);
                    }
                }
            });
            // The connector line is hidden for every row.
            line.setVisibility(View.GONE);
        }

        /**
         * This flips membership and restyles this card in place instead of rebinding it. Removing
         * an item shows the letter badge again, and adding one shows the category image. Removing
         * the last selected item makes checkSelecting end selection mode.
         */
        public void toggleExpense(Expense expense) {
            if (selectedItems.contains(expense)) {
                mainView.setBackgroundColor(Color.parseColor(Configurations.LIST_UNSELECTED_COLOR));
                selectedItems.remove(expense);
                this.badge.setVisibility(View.VISIBLE);
                this.imgCategory.setVisibility(View.GONE);
            } else {
                mainView.setBackgroundColor(Color.parseColor(Configurations.LIST_SELECTED_COLOR));
                selectedItems.add(expense);
                this.badge.setVisibility(View.GONE);
                this.imgCategory.setVisibility(View.VISIBLE);
                // The MULTIPLY color filter tints the white icon graphite. Many icons below use
                // the same tint.
                this.imgCategory.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
            }
            checkSelecting();
        }


        /**
         * For a null item the method returns early. The views, position and expense then stay as
         * they were from this holder's previous binding.
         */
        public void bindData(int position) {
            if (items.get(position) == null) {
                return;
            }
            setHolderData(items.get(position));
            setHolderView(items.get(position), position);
            this.position = position;
            // Position and expense are stored after the views are filled. Clicks act on the most
            // recently bound item.
            this.expense = items.get(position);
        }


        /**
         * set data from object to views
         *
         * @param expense
         */
        private void setHolderData(Expense expense) {

            textViewDate.setText(FormatterUtil.formatDate(expense.getDate()));
            textViewValue.setText(FormatterUtil.formatCurrency(expense.getValue()));
            textViewCurrency.setText(expense.getCurrency());
            textViewDescription.setText(expense.getDescription());

            // A missing vendor clears the place text, so a recycled holder does not show the
            // previous row's vendor.
            if (expense.getVendor() != null) {
                textViewPlace.setText(expense.getVendor().getName());
            } else {
                textViewPlace.setText("");
            }


            // The badge background must be a GradientDrawable in the layout, or this cast fails.
            // Its color is changed in place for each bind.
            GradientDrawable bgShape = (GradientDrawable) badge.getBackground();
            // A category missing, or lacking a non-empty guid or a name, gets a blank grey badge.
            if (expense.getCategory() == null
                    || expense.getCategory().getGuid() == null
                    || expense.getCategory().getGuid().length() <= 0
                    || expense.getCategory().getName() == null) {
                badge.setText("  ");
                bgShape.setColor(Color.GRAY);
            } else {
                // The badge shows the first two letters uppercased, e.g. "Food" gives "FO", and a
                // shorter name whole. The category color must be a string Color.parseColor
                // accepts, such as "#RRGGBB".
                badge.setText(expense.getCategory().getName().substring(0, Math.min(2, expense.getCategory().getName().length())).toUpperCase());
                bgShape.setColor(Color.parseColor(expense.getCategory().getColor()));
            }

        }

        /**
         * Set items visibility
         * @param expense
         * @param position
         */
        private void setHolderView(Expense expense, int position) {

            // Rows at positions already reached are not animated again, so scrolling back up does
            // not replay the slide-in.
            if (position > lastPosition) {
                lastPosition = position;
                AnimatorUtil.animateEnterRightToLeft(itemView);
            }

            // Visibility is set on every bind in both branches because holders are recycled across
            // items.
            if (expense.getDescription() != null && expense.getDescription().length() > 0) {
                textViewDescription.setVisibility(View.VISIBLE);
            } else {
                textViewDescription.setVisibility(View.GONE);
            }

            if (expense.getVendor() != null && expense.getVendor().getName() != null) {
                textViewPlace.setVisibility(View.VISIBLE);
            } else {
                textViewPlace.setVisibility(View.GONE);
            }

            if (expenseAdapterDeleteListener != null) {
                imgDelete.setVisibility(View.VISIBLE);
                imgDelete.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
            } else {
                imgDelete.setVisibility(View.GONE);
            }

            // Both branches set the background, the category image and the badge, so a recycled
            // card never keeps another row's selected look. A selected card shows the check icon
            // in place of the letter badge.
            if (isSelecting && selectedItems.contains(expense)) {
                mainView.setBackgroundColor(Color.parseColor(Configurations.LIST_SELECTED_COLOR));
                imgCategory.setImageResource(R.drawable.ic_check_circle_white_36dp);
                imgCategory.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
                imgCategory.setVisibility(View.VISIBLE);
                badge.setVisibility(View.GONE);
            } else {
                mainView.setBackgroundColor(Color.parseColor(Configurations.LIST_UNSELECTED_COLOR));
                imgCategory.setVisibility(View.GONE);
                badge.setVisibility(View.VISIBLE);
            }

            // INVISIBLE keeps the icon's space in the layout, so the other icons in the row stay
            // in place.
            if (expense.isAttached()) {
                imgAttached.setVisibility(View.VISIBLE);
                imgAttached.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
            } else {
                imgAttached.setVisibility(View.INVISIBLE);
            }

            // A receipt picture with a non-empty guid shows the photo icon. Otherwise a category
            // whose guid equals "14" swaps in the map icon.
            if (expense.getReceiptPicture() != null && expense.getReceiptPicture().getGuid() != null && expense.getReceiptPicture().getGuid().length() > 0) {
                imgReceipt.setVisibility(View.VISIBLE);
                imgReceipt.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
                imgReceipt.setImageResource(R.drawable.ic_photo_white_18dp);
                imgReceipt.setVisibility(View.VISIBLE);
                imgReceipt.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
            } else if(expense.getCategory() != null && expense.getCategory().getGuid() != null && expense.getCategory().getGuid().equals("14")) {
                imgReceipt.setImageResource(R.drawable.ic_map_white_18dp);
                imgReceipt.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
            } else {
                imgReceipt.setVisibility(View.INVISIBLE);
            }

            if (expense.isRefundable()) {
                imgRefundType.setVisibility(View.VISIBLE);
                imgRefundType.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
            } else {
                imgRefundType.setVisibility(View.INVISIBLE);
            }

            if (expense.isWeb()) {
                imgAlert.setVisibility(View.VISIBLE);
                imgAlert.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
            } else {
                imgAlert.setVisibility(View.INVISIBLE);
            }

            // Payment guid "1" picks the ATM icon, "2" to "4" share the credit card icon, "5"
            // picks the barcode and "6" the money icon. Any other guid hides the icon, and the
            // tint below is still applied.
            if (expense.getPaymentMethod() != null && expense.getPaymentMethod().getGuid() != null && expense.getPaymentMethod().getGuid().length() > 0) {
                imgPaymentMethod.setVisibility(View.VISIBLE);
                if (expense.getPaymentMethod().getGuid().equals("1")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_local_atm_white_18dp);
                } else if (expense.getPaymentMethod().getGuid().equals("2")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_credit_card_white_18dp);
                } else if (expense.getPaymentMethod().getGuid().equals("3")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_credit_card_white_18dp);
                } else if (expense.getPaymentMethod().getGuid().equals("4")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_credit_card_white_18dp);
                } else if (expense.getPaymentMethod().getGuid().equals("5")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_barcode_48);
                } else if (expense.getPaymentMethod().getGuid().equals("6")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_attach_money_white_18dp);
                } else {
                    imgPaymentMethod.setVisibility(View.INVISIBLE);
                }
                imgPaymentMethod.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
            } else {
                imgPaymentMethod.setVisibility(View.INVISIBLE);
            }

            // The sync icon appears only for corporate expenses that are synced. imgErroGiadig is
            // shown only when such an expense also has getStatusGiadig() equal to 1.
            if (expense.isCorporate()) {
                imgCorporate.setVisibility(View.VISIBLE);
                imgCorporate.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);

                if (expense.isSync()) {
                    imgSync.setVisibility(View.VISIBLE);
                    imgSync.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
                    if (expense.getStatusGiadig() == 1) {
                        imgErroGiadig.setImageResource(R.drawable.ic_warning_giadig);
                        imgErroGiadig.setVisibility(View.VISIBLE);
                        imgErroGiadig.getDrawable().setColorFilter(Configurations.COLOR_RED, PorterDuff.Mode.MULTIPLY);
                    } else {
                        imgErroGiadig.setVisibility(View.GONE);
                    }
                } else {
                    imgSync.setVisibility(View.GONE);
                }
            } else {
                imgCorporate.setVisibility(View.GONE);
                imgSync.setVisibility(View.GONE);
                imgErroGiadig.setVisibility(View.GONE);
            }
        }

    }

    /**
     * An empty or null selection ends selection mode; otherwise the mode stays on. The listener is
     * called in both cases. Example: with two items selected and one of them corporate and
     * unsynced, it receives (true, true).
     */
    private void checkSelecting() {
        canSync = false;

        if (selectedItems == null || selectedItems.size() == 0) {
            isSelecting = false;
            expenseAdapterListener.onSelectingExpenses(isSelecting, canSync);
            return;
        }

        isSelecting = true;

        for (Expense exp : selectedItems){
            if (exp != null && exp.isCorporate() && !exp.isSync()){
                canSync = true;
                break;
            }
        }

        expenseAdapterListener.onSelectingExpenses(isSelecting, canSync);
    }

}
