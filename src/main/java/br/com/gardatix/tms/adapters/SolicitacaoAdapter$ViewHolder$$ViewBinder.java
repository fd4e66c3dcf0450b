/*
 * Binds the row views of a SolicitacaoAdapter.ViewHolder to its fields by resource id, and clears
 * them again. bind looks up each view in the row, casts it to the field's type and stores it;
 * unbind sets the same seven fields back to null.
 */
package br.com.gardatix.tms.adapters;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class SolicitacaoAdapter$ViewHolder$$ViewBinder<T extends SolicitacaoAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required, so a row layout lacking any of these ids fails here, with the
     * quoted field name in the error. The alternative would be a null field that onBindViewHolder
     * later dereferences.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.txtOs, "field 'nroSolic'");
        target.nroSolic = finder.castView(view, R.id.txtOs, "field 'nroSolic'");

        view = finder.findRequiredView(source, R.id.txtDate, "field 'data'");
        target.data = finder.castView(view, R.id.txtDate, "field 'data'");

        view = finder.findRequiredView(source, R.id.txtCity, "field 'cidade'");
        target.cidade = finder.castView(view, R.id.txtCity, "field 'cidade'");

        view = finder.findRequiredView(source, R.id.imgAirplaneItinerary, "field 'imgAirplaneItinerary'");
        target.imgAirplaneItinerary = finder.castView(view, R.id.imgAirplaneItinerary, "field 'imgAirplaneItinerary'");
        view = finder.findRequiredView(source, R.id.imgBusItinerary, "field 'imgBusItinerary'");
        target.imgBusItinerary = finder.castView(view, R.id.imgBusItinerary, "field 'imgBusItinerary'");
        view = finder.findRequiredView(source, R.id.imgInnItinerary, "field 'imgInnItinerary'");
        target.imgInnItinerary = finder.castView(view, R.id.imgInnItinerary, "field 'imgInnItinerary'");
        view = finder.findRequiredView(source, R.id.imgCarItinerary, "field 'imgCarItinerary'");
        target.imgCarItinerary = finder.castView(view, R.id.imgCarItinerary, "field 'imgCarItinerary'");
    }

    /**
     * Drops the view references so the holder no longer keeps the row's views reachable. The
     * fields stay null afterwards, so binding data to this holder again would fail.
     */
    @Override
    public void unbind(T target) {
        target.nroSolic = null;
        target.data = null;
        target.cidade = null;

        target.imgAirplaneItinerary = null;
        target.imgBusItinerary = null;
        target.imgInnItinerary = null;
        target.imgCarItinerary = null;
    }
}
