/*
 * Connects GpsActivity's toolbar, four state buttons and two text views to their views by id, and
 * releases them on unbind.
 */
package br.com.gardatix.tms.modules.route.gps;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class GpsActivity$$ViewBinder<T extends GpsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found in source by id and cast to its field's type; findRequiredView fails with
   * the quoted field name if the layout lacks an id, so the layout must contain all seven.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.start_button, "field 'startButton'");
    target.startButton = finder.castView(view, R.id.start_button, "field 'startButton'");
    view = finder.findRequiredView(source, R.id.stop_button, "field 'stopButton'");
    target.stopButton = finder.castView(view, R.id.stop_button, "field 'stopButton'");
    view = finder.findRequiredView(source, R.id.continue_button, "field 'continueButton'");
    target.continueButton = finder.castView(view, R.id.continue_button, "field 'continueButton'");
    view = finder.findRequiredView(source, R.id.conclude_button, "field 'concludeButton'");
    target.concludeButton = finder.castView(view, R.id.conclude_button, "field 'concludeButton'");
    view = finder.findRequiredView(source, R.id.distance_text_view, "field 'distanceTextView'");
    target.distanceTextView = finder.castView(view, R.id.distance_text_view, "field 'distanceTextView'");
    view = finder.findRequiredView(source, R.id.info_text_view, "field 'infoTextView'");
    target.infoTextView = finder.castView(view, R.id.info_text_view, "field 'infoTextView'");
  }

  /**
   * Clears all seven references so the activity stops holding views after unbinding; the fields
   * must stay accessible from this package for these assignments.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.startButton = null;
    target.stopButton = null;
    target.continueButton = null;
    target.concludeButton = null;
    target.distanceTextView = null;
    target.infoTextView = null;
  }
}
