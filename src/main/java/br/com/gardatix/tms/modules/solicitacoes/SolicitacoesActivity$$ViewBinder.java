/*
 * Links the activity's toolbar, list and swipe-refresh layout to its fields by layout id for
 * ButterKnife, and sets them back to null on unbind. findRequiredView requires each view to be
 * present, and the quoted text names the field in ButterKnife's error.
 */
package br.com.gardatix.tms.modules.solicitacoes;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class SolicitacoesActivity$$ViewBinder<T extends SolicitacoesActivity> implements ButterKnife.ViewBinder<T> {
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

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the activity's references to views that belong to a released
        // layout.
        target.toolbar = null;
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
    }
}
