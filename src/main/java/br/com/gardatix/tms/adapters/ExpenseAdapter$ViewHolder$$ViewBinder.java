/*
 * Connects one ExpenseAdapter row holder to the views of its inflated layout. bind looks up each
 * view by its id in the source view and stores it in the matching holder field, casting where the
 * field is a TextView or ImageView. unbind clears the same fields. ExpenseAdapter.ViewHolder calls
 * ButterKnife.bind in its constructor, so the fields are filled before any listener or data is set
 * on them.
 */
package br.com.gardatix.tms.adapters;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

/**
 * The type bound limits this binder to ExpenseAdapter.ViewHolder and its subclasses, because it
 * writes that holder's package-private fields directly.
 */
public class ExpenseAdapter$ViewHolder$$ViewBinder<T extends ExpenseAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each value is consumed before the next lookup
    // replaces it.
    View view;
    // findRequiredView fails with an error that names the quoted field if the id is absent from
    // the layout. Binding therefore stops at the first missing view, and the fields after it stay
    // null.
    view = finder.findRequiredView(source, R.id.card_view, "field 'mainView'");
    target.mainView = view;
    // mainView and line are plain View fields, so they need no cast. Every field below them goes
    // through castView to reach its declared widget type.
    view = finder.findRequiredView(source, R.id.layout_line, "field 'line'");
    target.line = view;
    view = finder.findRequiredView(source, R.id.text_view_date, "field 'textViewDate'");
    // castView fails with an error naming the field if the view found under that id is not of the
    // field's type, for example a non-TextView under text_view_date.
    target.textViewDate = finder.castView(view, R.id.text_view_date, "field 'textViewDate'");
    view = finder.findRequiredView(source, R.id.text_view_description, "field 'textViewDescription'");
    target.textViewDescription = finder.castView(view, R.id.text_view_description, "field 'textViewDescription'");
    view = finder.findRequiredView(source, R.id.text_view_place, "field 'textViewPlace'");
    target.textViewPlace = finder.castView(view, R.id.text_view_place, "field 'textViewPlace'");
    view = finder.findRequiredView(source, R.id.text_view_currency, "field 'textViewCurrency'");
    target.textViewCurrency = finder.castView(view, R.id.text_view_currency, "field 'textViewCurrency'");
    view = finder.findRequiredView(source, R.id.text_view_value, "field 'textViewValue'");
    target.textViewValue = finder.castView(view, R.id.text_view_value, "field 'textViewValue'");
    view = finder.findRequiredView(source, R.id.img_category, "field 'imgCategory'");
    target.imgCategory = finder.castView(view, R.id.img_category, "field 'imgCategory'");
    view = finder.findRequiredView(source, R.id.img_refund_type, "field 'imgRefundType'");
    target.imgRefundType = finder.castView(view, R.id.img_refund_type, "field 'imgRefundType'");
    view = finder.findRequiredView(source, R.id.img_receipt, "field 'imgReceipt'");
    target.imgReceipt = finder.castView(view, R.id.img_receipt, "field 'imgReceipt'");
    view = finder.findRequiredView(source, R.id.img_payment_method, "field 'imgPaymentMethod'");
    target.imgPaymentMethod = finder.castView(view, R.id.img_payment_method, "field 'imgPaymentMethod'");
    // The id keeps the spelling img_atached while the field is imgAttached. Renaming either side
    // needs the other changed to match.
    view = finder.findRequiredView(source, R.id.img_atached, "field 'imgAttached'");
    target.imgAttached = finder.castView(view, R.id.img_atached, "field 'imgAttached'");
    view = finder.findRequiredView(source, R.id.text_view_badge, "field 'badge'");
    target.badge = finder.castView(view, R.id.text_view_badge, "field 'badge'");
    view = finder.findRequiredView(source, R.id.img_corporate, "field 'imgCorporate'");
    target.imgCorporate = finder.castView(view, R.id.img_corporate, "field 'imgCorporate'");
    view = finder.findRequiredView(source, R.id.img_sync, "field 'imgSync'");
    target.imgSync = finder.castView(view, R.id.img_sync, "field 'imgSync'");
    view = finder.findRequiredView(source, R.id.img_alert, "field 'imgAlert'");
    target.imgAlert = finder.castView(view, R.id.img_alert, "field 'imgAlert'");
    view = finder.findRequiredView(source, R.id.img_delete, "field 'imgDelete'");
    target.imgDelete = finder.castView(view, R.id.img_delete, "field 'imgDelete'");
    view = finder.findRequiredView(source, R.id.img_giadig_error, "field 'imgErroGiadig'");
    target.imgErroGiadig = finder.castView(view, R.id.img_giadig_error, "field 'imgErroGiadig'");
  }

  /**
   * unbind nulls the same eighteen fields that bind sets, in the same order, so the holder keeps
   * no references to the views.
   */
  @Override
  public void unbind(T target) {
    target.mainView = null;
    target.line = null;
    target.textViewDate = null;
    target.textViewDescription = null;
    target.textViewPlace = null;
    target.textViewCurrency = null;
    target.textViewValue = null;
    target.imgCategory = null;
    target.imgRefundType = null;
    target.imgReceipt = null;
    target.imgPaymentMethod = null;
    target.imgAttached = null;
    target.badge = null;
    target.imgCorporate = null;
    target.imgSync = null;
    target.imgAlert = null;
    target.imgDelete = null;
    target.imgErroGiadig = null;
  }
}
