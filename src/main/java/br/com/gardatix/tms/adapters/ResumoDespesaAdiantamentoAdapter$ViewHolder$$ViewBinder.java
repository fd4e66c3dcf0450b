/*
 * Fills the five text fields of a currency summary row from their layout ids when the holder is
 * created, and clears them again on unbind. Every lookup is required, so a row layout missing one
 * of the ids makes binding fail with the quoted field description instead of leaving that field
 * null.
 */
package br.com.gardatix.tms.adapters;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class ResumoDespesaAdiantamentoAdapter$ViewHolder$$ViewBinder<T extends ResumoDespesaAdiantamentoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.moeda, "field 'moeda'");
        target.moeda = finder.castView(view, R.id.moeda, "field 'moeda'");
        view = finder.findRequiredView(source, R.id.adiantamento, "field 'adiantamento'");
        target.adiantamento = finder.castView(view, R.id.adiantamento, "field 'adiantamento'");
        view = finder.findRequiredView(source, R.id.despesa, "field 'despesa'");
        target.despesa = finder.castView(view, R.id.despesa, "field 'despesa'");
        view = finder.findRequiredView(source, R.id.reembolso, "field 'reembolso'");
        target.reembolso = finder.castView(view, R.id.reembolso, "field 'reembolso'");
        view = finder.findRequiredView(source, R.id.total, "field 'total'");
        target.total = finder.castView(view, R.id.total, "field 'total'");
    }

    @Override
    public void unbind(T target) {
        // Once these are cleared, setData must not be called on this holder again, as it writes to
        // all five fields.
        target.moeda = null;
        target.adiantamento = null;
        target.despesa = null;
        target.reembolso = null;
        target.total = null;
    }
}
