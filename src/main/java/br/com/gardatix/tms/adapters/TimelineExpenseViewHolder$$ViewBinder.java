/*
 * Connects each view field of TimelineExpenseViewHolder to its view in the row layout, and clears
 * the fields again. bind looks up one ID per field in source and casts the view it finds to the
 * field's type, fifteen pairs in a fixed sequence. unbind sets the same fifteen fields to null.
 */
package br.com.gardatix.tms.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class TimelineExpenseViewHolder$$ViewBinder<T extends TimelineExpenseViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field description given as its last argument
   * when an ID is missing from source, so the layout must contain every one of these IDs. castView
   * then converts the view to the TextView or ImageView type of the target field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_view_date, "field 'textViewDate'");
    target.textViewDate = finder.castView(view, R.id.text_view_date, "field 'textViewDate'");
    view = finder.findRequiredView(source, R.id.text_view_description, "field 'textViewDescription'");
    target.textViewDescription = finder.castView(view, R.id.text_view_description, "field 'textViewDescription'");
    view = finder.findRequiredView(source, R.id.text_view_place, "field 'textViewPlace'");
    target.textViewPlace = finder.castView(view, R.id.text_view_place, "field 'textViewPlace'");
    view = finder.findRequiredView(source, R.id.text_view_currency, "field 'textViewCurrency'");
    target.textViewCurrency = finder.castView(view, R.id.text_view_currency, "field 'textViewCurrency'");
    view = finder.findRequiredView(source, R.id.text_view_value, "field 'textViewValue'");
    target.textViewValue = finder.castView(view, R.id.text_view_value, "field 'textViewValue'");
    // The badge field takes the view with ID text_view_badge. Field names and IDs also differ for
    // imgAttached, which uses img_atached, and for imgErroGiadig, which uses img_giadig_error.
    view = finder.findRequiredView(source, R.id.text_view_badge, "field 'badge'");
    target.badge = finder.castView(view, R.id.text_view_badge, "field 'badge'");
    view = finder.findRequiredView(source, R.id.img_category, "field 'imgCategory'");
    target.imgCategory = finder.castView(view, R.id.img_category, "field 'imgCategory'");
    view = finder.findRequiredView(source, R.id.img_refund_type, "field 'imgRefundType'");
    target.imgRefundType = finder.castView(view, R.id.img_refund_type, "field 'imgRefundType'");
    view = finder.findRequiredView(source, R.id.img_corporate, "field 'imgCorporate'");
    target.imgCorporate = finder.castView(view, R.id.img_corporate, "field 'imgCorporate'");
    view = finder.findRequiredView(source, R.id.img_sync, "field 'imgSync'");
    target.imgSync = finder.castView(view, R.id.img_sync, "field 'imgSync'");
    view = finder.findRequiredView(source, R.id.img_receipt, "field 'imgReceipt'");
    target.imgReceipt = finder.castView(view, R.id.img_receipt, "field 'imgReceipt'");
    view = finder.findRequiredView(source, R.id.img_payment_method, "field 'imgPaymentMethod'");
    target.imgPaymentMethod = finder.castView(view, R.id.img_payment_method, "field 'imgPaymentMethod'");
    view = finder.findRequiredView(source, R.id.img_atached, "field 'imgAttached'");
    target.imgAttached = finder.castView(view, R.id.img_atached, "field 'imgAttached'");
    view = finder.findRequiredView(source, R.id.img_giadig_error, "field 'imgErroGiadig'");
    target.imgErroGiadig = finder.castView(view, R.id.img_giadig_error, "field 'imgErroGiadig'");
    view = finder.findRequiredView(source, R.id.img_delete, "field 'imgDelete'");
    target.imgDelete = finder.castView(view, R.id.img_delete, "field 'imgDelete'");
  }

  /**
   * Drops the holder's references to the row's views, covering exactly the fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.textViewDate = null;
    target.textViewDescription = null;
    target.textViewPlace = null;
    target.textViewCurrency = null;
    target.textViewValue = null;
    target.badge = null;
    target.imgCategory = null;
    target.imgRefundType = null;
    target.imgCorporate = null;
    target.imgSync = null;
    target.imgReceipt = null;
    target.imgPaymentMethod = null;
    target.imgAttached = null;
    target.imgErroGiadig = null;
    target.imgDelete = null;
  }
}
