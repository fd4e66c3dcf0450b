/*
 * Connects the activity's recyclerView and toolbar fields to the views with ids recycler_view and
 * toolbar in its layout, and sets both fields back to null on unbind so the activity no longer
 * holds those views.
 */
package br.com.gardatix.tms.modules.listselect;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class ExpenseSelectActivity$$ViewBinder<T extends ExpenseSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with a message naming the field if the layout has no view with that id,
    // and the cast fits the view to the field's type.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.toolbar = null;
  }
}
