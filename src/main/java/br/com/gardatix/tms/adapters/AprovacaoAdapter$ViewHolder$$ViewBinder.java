/*
 * Binds the views of one approval list row to the fields of AprovacaoAdapter.ViewHolder and clears
 * them again. bind looks up each view by its id in the row, casts it to the field's type and
 * stores it, and unbind sets the same eleven fields back to null. ButterKnife.bind in the holder's
 * constructor drives bind, so every field is set before the adapter first fills the holder with
 * data.
 */
package br.com.gardatix.tms.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class AprovacaoAdapter$ViewHolder$$ViewBinder<T extends br.com.gardatix.tms.adapters.AprovacaoAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtUser, "field 'viajante'");
    target.viajante = finder.castView(view, R.id.txtUser, "field 'viajante'");
    view = finder.findRequiredView(source, R.id.txtSolicitacaoId, "field 'solicitacaoId'");
    target.solicitacaoId = finder.castView(view, R.id.txtSolicitacaoId, "field 'solicitacaoId'");
    view = finder.findRequiredView(source, R.id.txtDate, "field 'data'");
    target.data = finder.castView(view, R.id.txtDate, "field 'data'");
    view = finder.findRequiredView(source, R.id.txtTimeLimit, "field 'timeLimit'");
    target.timeLimit = finder.castView(view, R.id.txtTimeLimit, "field 'timeLimit'");
    view = finder.findRequiredView(source, R.id.txtDestino, "field 'cidade'");
    target.cidade = finder.castView(view, R.id.txtDestino, "field 'cidade'");
    view = finder.findRequiredView(source, R.id.lblDestino, "field 'lblCidade'");
    target.lblCidade = finder.castView(view, R.id.lblDestino, "field 'lblCidade'");
    view = finder.findRequiredView(source, R.id.lblTipoAprovacao, "field 'lblTipoAprovacao'");
    target.lblTipoAprovacao = finder.castView(view, R.id.lblTipoAprovacao, "field 'lblTipoAprovacao'");
    view = finder.findRequiredView(source, R.id.lblTimeLimit, "field 'lblTimeLimit'");
    target.lblTimeLimit = finder.castView(view, R.id.lblTimeLimit, "field 'lblTimeLimit'");
    view = finder.findRequiredView(source, R.id.imgAirplaneItinerary, "field 'imgAirplaneItinerary'");
    target.imgAirplaneItinerary = finder.castView(view, R.id.imgAirplaneItinerary, "field 'imgAirplaneItinerary'");
    view = finder.findRequiredView(source, R.id.imgInnItinerary, "field 'imgInnItinerary'");
    target.imgInnItinerary = finder.castView(view, R.id.imgInnItinerary, "field 'imgInnItinerary'");
    view = finder.findRequiredView(source, R.id.imgCarItinerary, "field 'imgCarItinerary'");
    target.imgCarItinerary = finder.castView(view, R.id.imgCarItinerary, "field 'imgCarItinerary'");
  }

  @Override
  public void unbind(T target) {
    target.viajante = null;
    target.solicitacaoId = null;
    target.data = null;
    target.timeLimit = null;
    target.cidade = null;
    target.lblCidade = null;
    target.lblTipoAprovacao = null;
    target.lblTimeLimit = null;
    target.imgAirplaneItinerary = null;
    target.imgInnItinerary = null;
    target.imgCarItinerary = null;
  }
}
