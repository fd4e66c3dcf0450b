/*
 * Connects ExpenseActivity's view fields to the views of an inflated layout through ButterKnife's
 * Finder. bind looks up each id as a required view, casts it to the field's declared type and
 * stores it on the target. unbind clears the same eighteen fields to null. bind needs the layout
 * holding every listed id to be present in source. A missing id makes findRequiredView throw, and
 * the quoted field description appears in the error.
 */
package br.com.gardatix.tms.modules.expense;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * The type parameter is bounded by ExpenseActivity, so the same binder also serves any subclass
 * that keeps these fields.
 */
public class ExpenseActivity$$ViewBinder<T extends ExpenseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One scratch variable is reused for every lookup, and each lookup is followed at once by the
    // cast that stores its result.
    View view;
    // Each pair of lines finds the view and then casts it, with the cast type inferred from the
    // field's declared type. A view of a different class fails at castView rather than later in
    // the activity.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'coordinatorLayout'");
    target.coordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'coordinatorLayout'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
    view = finder.findRequiredView(source, R.id.view_corporate, "field 'viewCorporate'");
    // viewCorporate is stored without castView, so the field takes the plain View exactly as
    // found.
    target.viewCorporate = view;
    view = finder.findRequiredView(source, R.id.edit_text_value, "field 'editTextValue'");
    target.editTextValue = finder.castView(view, R.id.edit_text_value, "field 'editTextValue'");
    view = finder.findRequiredView(source, R.id.edit_text_description, "field 'editTextDescription'");
    target.editTextDescription = finder.castView(view, R.id.edit_text_description, "field 'editTextDescription'");
    view = finder.findRequiredView(source, R.id.text_view_date, "field 'textViewDate'");
    target.textViewDate = finder.castView(view, R.id.text_view_date, "field 'textViewDate'");
    // The id edit_text_os fills the field named textViewOs. The description names the field, so a
    // failure here mentions textViewOs, not the id.
    view = finder.findRequiredView(source, R.id.edit_text_os, "field 'textViewOs'");
    target.textViewOs = finder.castView(view, R.id.edit_text_os, "field 'textViewOs'");
    view = finder.findRequiredView(source, R.id.auto_complete_currency, "field 'autoCompleteTextViewCurrency'");
    target.autoCompleteTextViewCurrency = finder.castView(view, R.id.auto_complete_currency, "field 'autoCompleteTextViewCurrency'");
    view = finder.findRequiredView(source, R.id.spinner_category, "field 'spinnerCategory'");
    target.spinnerCategory = finder.castView(view, R.id.spinner_category, "field 'spinnerCategory'");
    view = finder.findRequiredView(source, R.id.switch_refundable, "field 'switchRefundable'");
    target.switchRefundable = finder.castView(view, R.id.switch_refundable, "field 'switchRefundable'");
    view = finder.findRequiredView(source, R.id.switch_corporate, "field 'switchCorporate'");
    target.switchCorporate = finder.castView(view, R.id.switch_corporate, "field 'switchCorporate'");
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'loadingLayout'");
    target.loadingLayout = finder.castView(view, R.id.loading_layout, "field 'loadingLayout'");
    view = finder.findRequiredView(source, R.id.desc_count, "field 'descCount'");
    target.descCount = finder.castView(view, R.id.desc_count, "field 'descCount'");
    view = finder.findRequiredView(source, R.id.edit_text_fiscal_number, "field 'editTextFiscalNumber'");
    target.editTextFiscalNumber = finder.castView(view, R.id.edit_text_fiscal_number, "field 'editTextFiscalNumber'");
    view = finder.findRequiredView(source, R.id.attach_file, "field 'attachFile'");
    target.attachFile = finder.castView(view, R.id.attach_file, "field 'attachFile'");
    view = finder.findRequiredView(source, R.id.recycler_view_expense, "field 'recyclerViewExpense'");
    target.recyclerViewExpense = finder.castView(view, R.id.recycler_view_expense, "field 'recyclerViewExpense'");
    // This is the last of eighteen independent lookups. No step depends on an earlier one, so
    // their order can change freely.
    view = finder.findRequiredView(source, R.id.meta_dados_button, "field 'metaDadosButton'");
    target.metaDadosButton = finder.castView(view, R.id.meta_dados_button, "field 'metaDadosButton'");
  }

  /**
   * Nulls every field that bind set, so the activity no longer holds references to the views. A
   * field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.coordinatorLayout = null;
    target.fab = null;
    target.viewCorporate = null;
    target.editTextValue = null;
    target.editTextDescription = null;
    target.textViewDate = null;
    target.textViewOs = null;
    target.autoCompleteTextViewCurrency = null;
    target.spinnerCategory = null;
    target.switchRefundable = null;
    target.switchCorporate = null;
    target.loadingLayout = null;
    target.descCount = null;
    target.editTextFiscalNumber = null;
    target.attachFile = null;
    target.recyclerViewExpense = null;
    target.metaDadosButton = null;
  }
}
