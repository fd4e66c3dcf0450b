/*
 * Connects the timeline fragment's fields to views in its inflated layout. bind looks up each view
 * by id and casts it to the field's type, and unbind sets the same four fields back to null.
 */
package br.com.gardatix.tms.modules.home;

import android.view.View;

import br.com.gardatix.tms.R;

public class TimelineFragment$$ViewBinder<T extends br.com.gardatix.tms.modules.home.TimelineFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is not found, so all
    // four views have to exist in the layout passed as source.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.fab_expense, "field 'fabExpense'");
    target.fabExpense = finder.castView(view, R.id.fab_expense, "field 'fabExpense'");
    view = finder.findRequiredView(source, R.id.component_instructions_home, "field 'componentInstructionsHome'");
    target.componentInstructionsHome = view;
    view = finder.findRequiredView(source, R.id.img_arrow, "field 'imgArrow'");
    target.imgArrow = finder.castView(view, R.id.img_arrow, "field 'imgArrow'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.fabExpense = null;
    target.componentInstructionsHome = null;
    target.imgArrow = null;
  }
}
