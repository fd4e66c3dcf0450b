/*
 * Wires the dashboard layout's views into DashboardActivity. bind finds each required view by id
 * in the source, casts where the field type needs it, and assigns it to the matching target field.
 * unbind nulls those same four fields so the target stops holding the views.
 */
package br.com.gardatix.tms.modules.dashboard;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class DashboardActivity$$ViewBinder<T extends DashboardActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    // The indicator fields are typed as plain View, so no cast step is needed for them.
    view = finder.findRequiredView(source, R.id.indicator_resume, "field 'indicatorResume'");
    target.indicatorResume = view;
    view = finder.findRequiredView(source, R.id.indicator_evolution, "field 'indicatorEvolution'");
    target.indicatorEvolution = view;
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.viewPager = null;
    target.indicatorResume = null;
    target.indicatorEvolution = null;
  }
}
