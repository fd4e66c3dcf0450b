/*
 * Shows one expense as a child row of an expandable timeline list and turns taps on that row into
 * callback calls. The constructor binds the views and installs the click, long-click and delete
 * listeners once. bindData then fills texts and icons for each expense and stores the expense and
 * position that those listeners read later. Selection state lives in the callback, not here: the
 * holder asks it whether selection mode is on and whether an expense is selected, and asks it to
 * add, remove and re-check selections. Each bind also queries the expense database for attached
 * receipt pictures.
 */
package br.com.gardatix.tms.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.interfaces.TimelineViewHolderCallback;
import br.com.gardatix.tms.models.Expense;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.utils.FormatterUtil;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

import java.util.List;

public class TimelineExpenseViewHolder extends ChildViewHolder {

    @Bind(R.id.text_view_date)
    TextView textViewDate;

    @Bind(R.id.text_view_description)
    TextView textViewDescription;

    @Bind(R.id.text_view_place)
    TextView textViewPlace;

    @Bind(R.id.text_view_currency)
    TextView textViewCurrency;

    @Bind(R.id.text_view_value)
    TextView textViewValue;

    @Bind(R.id.text_view_badge)
    TextView badge;

    @Bind(R.id.img_category)
    ImageView imgCategory;

    @Bind(R.id.img_refund_type)
    ImageView imgRefundType;

    @Bind(R.id.img_corporate)
    ImageView imgCorporate;

    @Bind(R.id.img_sync)
    ImageView imgSync;

    @Bind(R.id.img_receipt)
    ImageView imgReceipt;

    @Bind(R.id.img_payment_method)
    ImageView imgPaymentMethod;

    @Bind(R.id.img_atached)
    ImageView imgAttached;

    @Bind(R.id.img_giadig_error)
    ImageView imgErroGiadig;

    @Bind(R.id.img_delete)
    ImageView imgDelete;

    /**
     * Last bound expense and its position. The listeners read these at click time, so a reused
     * holder acts on whatever was bound most recently. Until bindData runs they are null and zero.
     */
    Expense expense;

    int position;

    /**
     * Used only to reach the expense database during binding.
     */
    Context context;


    /**
     * Source of the selection state and of the canSelect and canDelete permissions, and receiver
     * of click, delete and selection events.
     */
    private TimelineViewHolderCallback mCallback;


    public TimelineExpenseViewHolder(View view, TimelineViewHolderCallback callback, Context context) {

        super(view);
        // Fills the @Bind fields from view. This must run before the listeners below, because the
        // delete listener is attached to imgDelete.
        ButterKnife.bind(this, view);

        mCallback = callback;
        this.context = context;

        // To deal with click events
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // In selection mode a tap toggles the row's selection instead of opening the
                // expense.
                if(mCallback.isSelecting()) {
                    toggleExpense(expense);
                } else {
                    if (mCallback != null) {
                        mCallback.onClickExpense(position, expense);
                    }
                }
            }
        });

        // To deal with long click events
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // Returning true even when selection is not allowed still consumes the long press,
                // so no ordinary click follows it.
                if(!mCallback.canSelect()) {
                    return true;
                }

                // The first long press switches selection mode on and also selects this row, so
                // later taps go through toggleExpense.
                if(!mCallback.isSelecting()) {
                    mCallback.setSelecting(true);
                }

                toggleExpense(expense);

                return true;
            }
        });

        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete icon is shown only when canDelete was true at bind time. Checking
                // again here ignores taps if that answer has changed since then.
                if(mCallback.canDelete()) {
                    mCallback.onDeleteExpense(expense);
                }
            }
        });
    }

    /**
     * Flips the expense's membership in the callback's selection and swaps the badge and the
     * category image to match. A removed expense shows the letter badge again, and an added one
     * shows the tinted category image. checkSelection runs after either branch so the callback can
     * react to the new selection.
     */
    public void toggleExpense(Expense expense) {
        if (mCallback.isSelected(expense)) {
            mCallback.removeSelected(expense);
            badge.setVisibility(View.VISIBLE);
            imgCategory.setVisibility(View.GONE);
        } else {
            mCallback.addSelected(expense);
            badge.setVisibility(View.GONE);
            imgCategory.setVisibility(View.VISIBLE);
            imgCategory.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        }

        mCallback.checkSelection();

    }

    /**
     * Fills the texts first, then visibility and icons, and only afterwards stores expense and
     * position for the listeners. Holders are reused for other expenses, so most views are set in
     * both branches of each check.
     */
    public void bindData(Expense expense, int position) {
        setHolderData(expense);
        setHolderView(expense, position);

        this.position = position;
        this.expense = expense;
    }

    /**
     * Writes the date, value, currency, description and vendor name, and colours the badge
     * background. The vendor text is cleared when there is no vendor, so a reused row does not
     * show the previous vendor.
     */
    private void setHolderData(Expense expense) {

        textViewDate.setText(FormatterUtil.formatDate(expense.getDate()));

        textViewValue.setText(FormatterUtil.formatCurrency(expense.getValue()));

        textViewCurrency.setText(expense.getCurrency());

        textViewDescription.setText(expense.getDescription());

        if(expense.getVendor() != null) {
            textViewPlace.setText(expense.getVendor().getName());
        }else {
            textViewPlace.setText("");
        }

        // The badge background must be a GradientDrawable, or this cast throws ClassCastException.
        // Its colour is then set per category.
        GradientDrawable shape = (GradientDrawable)badge.getBackground();
        if(expense.getCategory() != null && expense.getCategory().getGuid() != null && expense.getCategory().getGuid().length() > 0){
            // Takes the first two letters of the category name, e.g. "Hotel" gives "HO", and a
            // shorter name whole. Color.parseColor throws IllegalArgumentException for a colour
            // string it cannot read, such as one without the leading '#'.
            badge.setText(expense.getCategory().getName().substring(0, Math.min(2, expense.getCategory().getName().length())).toUpperCase());
            shape.setColor(Color.parseColor(expense.getCategory().getColor()));
        } else {
            // Without a category guid, the badge shows two blank characters, the same length as
            // the two-letter label, on a gray background.
            badge.setText("  ");
            shape.setColor(Color.GRAY);
        }
    }

    /**
     * Sets which texts and icons show for the expense, returning early on null before it touches
     * any view. GONE removes a view from the layout while INVISIBLE keeps its space. So the
     * attached, refund, payment and receipt icons hold their place in the row, while description,
     * vendor, delete, corporate and sync collapse.
     */
    private void setHolderView(Expense data, int position){

        if(data == null){
            return;
        }

        // Records the highest position bound so far in the callback. A lower position leaves it
        // unchanged: binding 7 after 10 keeps 10.
        if(position > mCallback.getLastPosition()){
            mCallback.setLastPosition(position);
        }


        //set TextView visibility
        if(data.getDescription() != null && data.getDescription().length() > 0) {
            textViewDescription.setVisibility(View.VISIBLE);
        }
        else {
            textViewDescription.setVisibility(View.GONE);
        }

        if(data.getVendor() != null && data.getVendor().getName() != null){
            textViewPlace.setVisibility(View.VISIBLE);
        } else {
            textViewPlace.setVisibility(View.GONE);
        }


        if(mCallback.canDelete()) {
            imgDelete.setVisibility(View.VISIBLE);
            imgDelete.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
        } else {
            imgDelete.setVisibility(View.GONE);
        }

        // A selected row in selection mode shows the tinted check-circle image in place of the
        // letter badge. Otherwise the badge is shown.
        if(mCallback.isSelecting() && mCallback.isSelected(data)){
            imgCategory.setImageResource(R.drawable.ic_check_circle_white_36dp);
            imgCategory.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
            imgCategory.setVisibility(View.VISIBLE);
            badge.setVisibility(View.GONE);
        } else {
            imgCategory.setVisibility(View.GONE);
            badge.setVisibility(View.VISIBLE);
        }

       if(data.isAttached()){
           imgAttached.setVisibility(View.VISIBLE);
           imgAttached.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);
       } else {
           imgAttached.setVisibility(View.INVISIBLE);
       }

        // Both halves check getCategory for null first, so an expense without a category is never
        // treated as mileage. The flag is kept because the receipt check below reads it again.
        boolean mileage = (data.getCategory() != null && data.getCategory().getGuid() != null && data.getCategory().getGuid().equals("14")) || (data.getCategory() != null && data.getCategory().getCategoriaId() == 4);
        if (mileage){
            imgReceipt.setImageResource(R.drawable.ic_map_white_18dp);
            imgReceipt.setVisibility(View.VISIBLE);
            imgReceipt.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
        }

        // Only status value 1 shows the error icon; any other value hides it.
        if(data.getStatusGiadig() == 1) {
            imgErroGiadig.setVisibility(View.VISIBLE);
        } else {
            imgErroGiadig.setVisibility(View.GONE);
        }

       if(data.isRefundable()){
            imgRefundType.setVisibility(View.VISIBLE);
            imgRefundType.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
        }else {
            imgRefundType.setVisibility(View.INVISIBLE);
        }

        if(data.isCorporate()) {
            imgCorporate.setVisibility(View.VISIBLE);
            imgCorporate.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
            // The sync icon is considered only for corporate expenses; a non-corporate expense
            // hides both icons.
            if(data.isSync()){
                imgSync.setVisibility(View.VISIBLE);
                imgSync.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
            } else {
                imgSync.setVisibility(View.GONE);
            }
        } else {
            imgCorporate.setVisibility(View.GONE);
            imgSync.setVisibility(View.GONE);
        }

        if(data.getPaymentMethod() != null && data.getPaymentMethod().getGuid() != null &&
                data.getPaymentMethod().getGuid().length() > 0) {
                imgPaymentMethod.setVisibility(View.VISIBLE);
                // Guids "2", "3" and "4" share the credit-card icon. A non-empty guid outside "1"
                // to "6" makes the icon invisible, but the tint below is still applied to whatever
                // drawable the view already holds.
                if (data.getPaymentMethod().getGuid().equals("1")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_local_atm_white_18dp);
                } else if (data.getPaymentMethod().getGuid().equals("2")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_credit_card_white_18dp);
                } else if (data.getPaymentMethod().getGuid().equals("3")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_credit_card_white_18dp);
                } else if (data.getPaymentMethod().getGuid().equals("4")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_credit_card_white_18dp);
                } else if (data.getPaymentMethod().getGuid().equals("5")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_barcode_48);
                } else if (data.getPaymentMethod().getGuid().equals("6")) {
                    imgPaymentMethod.setImageResource(R.drawable.ic_attach_money_white_18dp);
                } else {
                    imgPaymentMethod.setVisibility(View.INVISIBLE);
                }
                imgPaymentMethod.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
        }else {
               imgPaymentMethod.setVisibility(View.INVISIBLE);
        }

        // Runs a database query on every bind. Only attached pictures of this expense count, and
        // the sort order does not affect the size check. This check runs after the category one,
        // so a receipt's photo icon replaces the map icon; without either, the icon is hidden.
        List<ReceiptPicture> receiptPictureList =  ExpenseDatabase.getInstance(context).selectWhere(new ReceiptPicture(), "COL_IS_ATTACHED=? AND COL_EXPENSE_GUID=?", new String[]{"1", data.getGuid()}, "COL_DATE desc");
        if(receiptPictureList.size() > 0){
            imgReceipt.setImageResource(R.drawable.ic_photo_white_18dp);
            imgReceipt.setVisibility(View.VISIBLE);
            imgReceipt.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_1, PorterDuff.Mode.MULTIPLY);
        } else if (!mileage) {
            imgReceipt.setVisibility(View.INVISIBLE);
        }
    }



}
