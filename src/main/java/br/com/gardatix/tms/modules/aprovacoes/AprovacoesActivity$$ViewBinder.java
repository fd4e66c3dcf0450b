/*
 * Binds the toolbar, list and swipe-to-refresh views of the AprovacoesActivity layout into the
 * activity's fields by resource id, and clears those fields again on unbind. ButterKnife's
 * findRequiredView throws when an id is absent, so the layout must contain all three views.
 */
package br.com.gardatix.tms.modules.aprovacoes;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class AprovacoesActivity$$ViewBinder<T extends AprovacoesActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.recycler_view, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_layout, "field 'swipeRefreshLayout'");
  }

  /**
   * Nulls every field that bind filled, so the activity keeps no view references once its layout
   * is gone.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
