/*
 * Binds ReprovarActivity's toolbar, the text views for the request details, the justification
 * input and the reject button from the layout into the activity's public fields by resource id,
 * and nulls them all on unbind. Every lookup is required, so each of these ids must exist in the
 * layout that is set when bind runs. The string passed with each id names the target field, so a
 * missing or wrongly typed view can be traced to the field that needed it.
 */
package br.com.gardatix.tms.modules.aprovacoes;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class ReprovarActivity$$ViewBinder<T extends ReprovarActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.txtApprovalOs, "field 'txtOs'");
    target.txtOs = finder.castView(view, R.id.txtApprovalOs, "field 'txtOs'");
    view = finder.findRequiredView(source, R.id.txtApprovalDate, "field 'txtData'");
    target.txtData = finder.castView(view, R.id.txtApprovalDate, "field 'txtData'");
    view = finder.findRequiredView(source, R.id.txtApprovalTimeLimit, "field 'txtTimeLimit'");
    target.txtTimeLimit = finder.castView(view, R.id.txtApprovalTimeLimit, "field 'txtTimeLimit'");
    view = finder.findRequiredView(source, R.id.txtApprovalUser, "field 'txtViajante'");
    target.txtViajante = finder.castView(view, R.id.txtApprovalUser, "field 'txtViajante'");
    view = finder.findRequiredView(source, R.id.txtApprovalCause, "field 'txtMotivo'");
    target.txtMotivo = finder.castView(view, R.id.txtApprovalCause, "field 'txtMotivo'");
    // txtObservation shows the observation already stored with the request, while
    // editTextObservation below is where the rejection justification is typed; the similar ids
    // belong to different views.
    view = finder.findRequiredView(source, R.id.txtObservation, "field 'txtObservacao'");
    target.txtObservacao = finder.castView(view, R.id.txtObservation, "field 'txtObservacao'");
    view = finder.findRequiredView(source, R.id.txtApprovalCC, "field 'txtRateio'");
    target.txtRateio = finder.castView(view, R.id.txtApprovalCC, "field 'txtRateio'");
    view = finder.findRequiredView(source, R.id.txtApprovalTotal, "field 'txtTotal'");
    target.txtTotal = finder.castView(view, R.id.txtApprovalTotal, "field 'txtTotal'");
    view = finder.findRequiredView(source, R.id.editTextObservation, "field 'editTextObservation'");
    target.editTextObservation = finder.castView(view, R.id.editTextObservation, "field 'editTextObservation'");
    view = finder.findRequiredView(source, R.id.reprovar, "field 'reprove'");
    // Stored as a plain View without a cast, since the activity only attaches a click listener to
    // it.
    target.reprove = view;
  }

  /**
   * Clears every field set in bind, including reprove, so the activity holds no view references
   * after unbinding.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.txtOs = null;
    target.txtData = null;
    target.txtTimeLimit = null;
    target.txtViajante = null;
    target.txtMotivo = null;
    target.txtObservacao = null;
    target.txtRateio = null;
    target.txtTotal = null;
    target.editTextObservation = null;
    target.reprove = null;
  }
}
