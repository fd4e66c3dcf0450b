/*
 * Connects ReportListActivity's toolbar, recycler view and floating action button to their views
 * by id, and clears those references again on unbind.
 */
package br.com.gardatix.tms.modules.report;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class ReportListActivity$$ViewBinder<T extends ReportListActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up in source by id and then cast to its field's type; findRequiredView
   * fails with the quoted field name when the layout lacks an id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fab, "field 'fab'");
    target.fab = finder.castView(view, R.id.fab, "field 'fab'");
  }

  /**
   * Nulls all three references so the activity no longer holds views after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.fab = null;
  }
}
