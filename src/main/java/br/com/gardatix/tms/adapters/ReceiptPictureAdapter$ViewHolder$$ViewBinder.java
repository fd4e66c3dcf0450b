/*
 * Binds the three views of a receipt picture row to the ViewHolder fields by id, and sets those
 * fields back to null on unbind. Each lookup is required, so a row layout that lacks one of these
 * ids fails during binding instead of leaving a null field.
 */
package br.com.gardatix.tms.adapters;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class ReceiptPictureAdapter$ViewHolder$$ViewBinder<T extends ReceiptPictureAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The img_category id feeds the imageViewReceipt field.
    view = finder.findRequiredView(source, R.id.img_category, "field 'imageViewReceipt'");
    target.imageViewReceipt = finder.castView(view, R.id.img_category, "field 'imageViewReceipt'");
    view = finder.findRequiredView(source, R.id.image_view_select, "field 'imageViewSelect'");
    target.imageViewSelect = finder.castView(view, R.id.image_view_select, "field 'imageViewSelect'");
    view = finder.findRequiredView(source, R.id.text_view_description, "field 'textViewDescription'");
    target.textViewDescription = finder.castView(view, R.id.text_view_description, "field 'textViewDescription'");
  }

  @Override public void unbind(T target) {
    target.imageViewReceipt = null;
    target.imageViewSelect = null;
    target.textViewDescription = null;
  }
}
