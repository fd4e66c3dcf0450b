/*
 * The constructor inflates the panel once, hidden, and wires its listeners; showMenu then toggles
 * it, calling onClose on each change from shown to hidden. Values live partly in the views and
 * partly in the fields date, category and categories. Spinner positions are offset by one, because
 * a hint occupies position 0. A category set before or after setCategoryView is selected either
 * way. setSync reads the current enabled state, so call it after enableKmPrice and setCorporate.
 */
package br.com.gardatix.tms.widgets;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.helpers.ExpenseDatabase;
import br.com.gardatix.tms.models.Category;
import br.com.gardatix.tms.models.RefundType;
import br.com.gardatix.tms.modules.route.RouteActivity;
import br.com.gardatix.tms.utils.FormatterUtil;
import br.com.gardatix.tms.utils.Mask;
import br.com.gardatix.tms.utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Overlay panel of a route expense, added on top of the activity's content view like
 * ContextMenu: currency, price per km, total, date, description, category and the refundable and
 * corporate switches. Closing it calls back onClose.
 */
public class RouteMenu implements View.OnClickListener {

    /**
     * Called only when the panel goes from shown to hidden, never when it is shown.
     */
    public interface Callback {
        void onClose();
    }

    private Activity activity;
    private Callback callback;
    private View parentView;
    /**
     * Tracks the panel's visibility so that repeated show or hide calls are ignored and onClose
     * fires once per closing.
     */
    private boolean isShowing;

    private AutoCompleteTextView autoCompleteTextViewCurrency;
    private EditText editTextKmPrice;
    private TextView textViewPriceFor;
    private TextView textViewTotal;
    private TextView textViewDate;
    private EditText editTextDescription;
    private View layoutCategory;
    private Spinner spinnerCategory;
    private View layoutCorporate;
    private Switch switchCorporate;
    private Switch switchRefundable;

    /**
     * Epoch milliseconds, starting at the moment the panel is built. Picking a date keeps this
     * time of day.
     */
    private long date = System.currentTimeMillis();
    /**
     * The selected category. It stays set when categories is replaced or the hint is chosen, and
     * may not be in the current list.
     */
    private Category category;
    /**
     * The spinner's items without the hint, so category i sits at spinner position i + 1; for
     * example, position 3 is categories.get(2).
     */
    private List<Category> categories = new ArrayList<>();
    private List<RefundType> refundTypes;

    public RouteMenu(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        ViewGroup mainView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        parentView = activity.getLayoutInflater().inflate(R.layout.widget_route_menu, mainView, false);
        autoCompleteTextViewCurrency = parentView.findViewById(R.id.route_menu_currency);
        editTextKmPrice = parentView.findViewById(R.id.route_menu_km_price);
        textViewPriceFor = parentView.findViewById(R.id.route_menu_price_for);
        textViewTotal = parentView.findViewById(R.id.route_menu_total);
        textViewDate = parentView.findViewById(R.id.route_menu_date);
        editTextDescription = parentView.findViewById(R.id.route_menu_description);
        layoutCategory = parentView.findViewById(R.id.route_menu_category_layout);
        spinnerCategory = parentView.findViewById(R.id.route_menu_category);
        layoutCorporate = parentView.findViewById(R.id.route_menu_corporate_layout);
        switchCorporate = parentView.findViewById(R.id.route_menu_corporate);
        switchRefundable = parentView.findViewById(R.id.route_menu_refundable);
        // The hint shows a formatted zero, because the currency mask empties the field when the
        // amount is zero.
        editTextKmPrice.setHint(FormatterUtil.formatCurrency(0d));
        textViewDate.setText(FormatterUtil.formatDate(date));
        textViewDate.setOnClickListener(this);
        parentView.findViewById(R.id.route_menu_ok).setOnClickListener(this);
        parentView.findViewById(R.id.route_menu_outside).setOnClickListener(this);
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the hint.
                if (position > 0) {
                    // Choosing the hint leaves the previous category in place.
                    category = categories.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        switchCorporate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The category row appears only for a corporate route that has categories to
                // offer.
                layoutCategory.setVisibility(isChecked && !categories.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        // Hidden until showMenu(true); isShowing starts false to match.
        parentView.setVisibility(View.GONE);
        mainView.addView(parentView);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void showMenu(boolean show) {
        if (isShowing == show) {
            return;
        }
        isShowing = show;
        parentView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            callback.onClose();
        }
    }

    public void close() {
        showMenu(false);
    }

    @Override
    public void onClick(View view) {
        // The date opens a picker. Every other registered click, the OK button or the area outside
        // the panel, closes the panel.
        if (view.getId() == R.id.route_menu_date) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                    Calendar selected = Calendar.getInstance();
                    // Starting from the current date keeps its hour and minutes. The picker's
                    // month is zero-based, like Calendar's, so it is passed straight through.
                    selected.setTimeInMillis(date);
                    selected.set(year, month, dayOfMonth);
                    setDate(selected.getTimeInMillis());
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            close();
        }
    }

    /**
     * Keeps the km price in currency form as it is typed, and has the route's total follow it.
     */
    public void setKmPriceWatcher() {
        // The mask is added first, so it reformats the text before the total watcher runs. Calling
        // this method again adds both watchers a second time.
        editTextKmPrice.addTextChangedListener(Mask.currencyMask(editTextKmPrice));
        editTextKmPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a RouteActivity host has its total updated; any other host gets just the
                // mask.
                if (activity instanceof RouteActivity) {
                    ((RouteActivity) activity).updateTotalValue();
                }
            }
        });
    }

    /**
     * Suggestions start after one typed character; a tap opens the whole list.
     */
    public void setCurrencyAutoComplete() {
        autoCompleteTextViewCurrency.setThreshold(1);
        autoCompleteTextViewCurrency.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On release, the full list drops down. Returning false still lets the field
                // handle the touch itself, for focus and cursor placement.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    autoCompleteTextViewCurrency.showDropDown();
                    autoCompleteTextViewCurrency.requestFocus();
                }
                return false;
            }
        });
    }

    public AutoCompleteTextView getAutoCompleteTextViewCurrency() {
        return autoCompleteTextViewCurrency;
    }

    public void setCurrency(String currency) {
        // Passing false skips filtering, so setting the currency in code doesn't pop up the
        // suggestions.
        autoCompleteTextViewCurrency.setText(currency, false);
    }

    public void setRefundTypes(List<RefundType> refundTypes) {
        this.refundTypes = refundTypes;
    }

    public void setRefundType(boolean refundable) {
        switchRefundable.setChecked(refundable);
    }

    public boolean isRefundable() {
        return switchRefundable.isChecked();
    }

    public void showCorporate(boolean show) {
        // Changes only visibility; the corporate switch keeps its checked state.
        layoutCorporate.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the logged user has route categories (categoria id 4), which corporate routes need.
     */
    public boolean hasCorporateCategories() {
        return !corporateCategories().isEmpty();
    }

    private List<Category> corporateCategories() {
        // Filters by the logged user's login, converted to text, and category id 4. A null result
        // is treated as no categories.
        List<Category> found = ExpenseDatabase.getInstance(activity).selectWhere(new Category(), "COL_USER_ID=? AND COL_CATEGORIA_ID = 4", new String[]{String.valueOf(new DataHelper(activity).getLogin())});
        return found != null ? found : new ArrayList<Category>();
    }

    /**
     * With corporate fields the user's route categories are offered; without them the route is
     * not corporate.
     */
    public void checkIsCorporateFields(boolean corporateFields) {
        // With corporate fields, the spinner is refilled from the database. Without them, the
        // switch is unchecked, which hides the row through its listener if it was checked, and the
        // list is emptied.
        if (corporateFields) {
            setCategoryView(corporateCategories());
        } else {
            switchCorporate.setChecked(false);
            categories = new ArrayList<>();
        }
        // The row's visibility is recomputed here because the switch listener runs only when the
        // checked state actually changes.
        layoutCategory.setVisibility(corporateFields && isCorporate() ? View.VISIBLE : View.GONE);
    }

    public void setCorporate(boolean corporate) {
        switchCorporate.setChecked(corporate);
    }

    public boolean isCorporate() {
        return switchCorporate.isChecked();
    }

    public void setKmPrice(String kmPrice) {
        editTextKmPrice.setText(kmPrice);
    }

    public String getKmPrice() {
        return editTextKmPrice.getText().toString();
    }

    public void enableKmPrice(boolean enable) {
        editTextKmPrice.setEnabled(enable);
    }

    public void setPriceFor(String priceFor) {
        textViewPriceFor.setText(priceFor);
    }

    public void setTotal(String total) {
        textViewTotal.setText(total);
    }

    public void setDate(long date) {
        // The field and the label are updated together, so getDate always matches the text shown.
        this.date = date;
        textViewDate.setText(FormatterUtil.formatDate(date));
    }

    public long getDate() {
        return date;
    }

    public void setDescription(String description) {
        editTextDescription.setText(description);
    }

    public String getDescription() {
        return editTextDescription.getText().toString();
    }

    public void setCategory(Category category) {
        this.category = category;
        // If the category is not in the current list, the spinner selection is left as it was.
        selectCategory();
    }

    public Category getCategory() {
        return category;
    }

    public void setCategoryView(List<Category> categories) {
        // A null list becomes empty. parseListString returns a list the adapter may grow, which
        // the hint insertion at position 0 needs.
        this.categories = categories != null ? categories : new ArrayList<Category>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.support_simple_spinner_dropdown_item, StringUtils.parseListString(this.categories));
        adapter.insert(activity.getString(R.string.expense_input_hint), 0);
        spinnerCategory.setAdapter(adapter);
        // A new adapter starts at the hint. The listener ignores position 0, so the stored
        // category survives and is selected again here.
        selectCategory();
    }

    private void selectCategory() {
        // Categories are matched by guid, skipping null guids. There is no break, so with
        // duplicate guids the last match is selected; a null category selects nothing.
        for (int i = 0; category != null && i < categories.size(); i++) {
            if (categories.get(i).getGuid() != null && categories.get(i).getGuid().equals(category.getGuid())) {
                spinnerCategory.setSelection(i + 1);
            }
        }
    }

    /**
     * A synced corporate route can no longer be changed.
     */
    public void setSync(boolean sync) {
        // Editing is blocked only when the route is both synced and corporate. For example, sync
        // true with corporate false keeps everything editable.
        boolean editable = !(sync && isCorporate());
        // Currency and km price combine the result with their current state, so setSync(false)
        // never re-enables a field that enableKmPrice or other code disabled. The remaining views
        // are set outright.
        autoCompleteTextViewCurrency.setEnabled(editable && autoCompleteTextViewCurrency.isEnabled());
        editTextKmPrice.setEnabled(editable && editTextKmPrice.isEnabled());
        textViewDate.setEnabled(editable);
        editTextDescription.setEnabled(editable);
        spinnerCategory.setEnabled(editable);
        switchCorporate.setEnabled(editable);
        switchRefundable.setEnabled(editable);
    }
}
