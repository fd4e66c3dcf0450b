/*
 * Wires three views from a ReceiptActivity's layout into its public fields when bound, and clears
 * them when unbound, so the activity can use the views directly as fields.
 */
package br.com.gardatix.tms.modules.receipt;

import android.view.View;


import br.com.gardatix.tms.R;

import butterknife.ButterKnife;


public class ReceiptActivity$$ViewBinder<T extends br.com.gardatix.tms.modules.receipt.ReceiptActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up as required and then cast to the field's type; the quoted label names
    // the field in any lookup failure.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.img_category, "field 'imageViewReceipt'");
    target.imageViewReceipt = finder.castView(view, R.id.img_category, "field 'imageViewReceipt'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
  }

  @Override
  public void unbind(T target) {
    // Setting the fields to null drops the activity's references to its views.
    target.toolbar = null;
    target.imageViewReceipt = null;
    target.fab = null;
  }
}
