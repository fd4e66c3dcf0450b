/*
 * Connects the report screen's six view fields to the views with matching ids in the given source,
 * and releases them again. bind must run before the activity uses any of these fields. After
 * unbind, every field that bind set is null.
 */
package br.com.gardatix.tms.modules.report;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class ReportExpenseListActivity$$ViewBinder<T extends br.com.gardatix.tms.modules.report.ReportExpenseListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing instead of leaving the field null. The quoted
    // field name is the text its error uses. castView then casts the view to the target field's
    // declared type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.text_view_startdate, "field 'textViewStartDate'");
    target.textViewStartDate = finder.castView(view, R.id.text_view_startdate, "field 'textViewStartDate'");
    view = finder.findRequiredView(source, R.id.text_view_enddate, "field 'textViewEndDate'");
    target.textViewEndDate = finder.castView(view, R.id.text_view_enddate, "field 'textViewEndDate'");
    view = finder.findRequiredView(source, R.id.text_view_name, "field 'textViewName'");
    target.textViewName = finder.castView(view, R.id.text_view_name, "field 'textViewName'");
    view = finder.findRequiredView(source, R.id.totals, "field 'textViewTotals'");
    target.textViewTotals = finder.castView(view, R.id.totals, "field 'textViewTotals'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
  }

  /**
   * This must mirror bind: each field assigned there is set to null here, so the target stops
   * holding its views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.textViewStartDate = null;
    target.textViewEndDate = null;
    target.textViewName = null;
    target.textViewTotals = null;
    target.recyclerView = null;
  }
}
