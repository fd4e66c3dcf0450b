/*
 * Fills ReceiptPicturesListFragment's grid RecyclerView and receipt button from the inflated root
 * by id, casting each to its field type. unbind nulls both. ButterKnife.bind in onCreateView
 * triggers this, so both fields are set before onViewCreated reads them.
 */
package br.com.gardatix.tms.modules.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ReceiptPicturesListFragment$$ViewBinder<T extends ReceiptPicturesListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view_home, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view_home, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fab_receipt, "field 'fabReceipt'");
    target.fabReceipt = finder.castView(view, R.id.fab_receipt, "field 'fabReceipt'");
  }

  /**
   * Both fields that bind set are cleared here, so the fragment drops its view references.
   */
  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.fabReceipt = null;
  }
}
