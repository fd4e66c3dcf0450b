/*
 * Looks up the toolbar, pager, reject button, approve button and circle indicator by id and stores
 * them in the activity's public fields. unbind sets those same five fields back to null.
 */
package br.com.gardatix.tms.modules.aprovacoes;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class DetalheAprovacaoActivity$$ViewBinder<T extends br.com.gardatix.tms.modules.aprovacoes.DetalheAprovacaoActivity> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is not in the layout, so
    // each of these five views must exist there.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.reprove, "field 'reprove'");
    // The two buttons are typed as plain View, so they need no cast.
    target.reprove = view;
    view = finder.findRequiredView(source, R.id.approve, "field 'approve'");
    target.approve = view;
    view = finder.findRequiredView(source, R.id.circle_indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.circle_indicator, "field 'indicator'");
  }

  @Override 
  public void unbind(T target) {
    target.toolbar = null;
    target.viewPager = null;
    target.reprove = null;
    target.approve = null;
    target.indicator = null;
  }
}
