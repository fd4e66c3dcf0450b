/*
 * Binds four view fields of DetalheSolicitacaoActivity to layout ids through ButterKnife's Finder.
 * bind looks up each id as a required view and casts it to the field's type. unbind sets the same
 * four fields back to null so the activity no longer holds the views.
 */
package br.com.gardatix.tms.modules.solicitacoes;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class DetalheSolicitacaoActivity$$ViewBinder<T extends DetalheSolicitacaoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // source layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.circle_indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.circle_indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.text_view_alert, "field 'alert'");
    target.alert = finder.castView(view, R.id.text_view_alert, "field 'alert'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.viewPager = null;
    target.indicator = null;
    target.alert = null;
  }
}
