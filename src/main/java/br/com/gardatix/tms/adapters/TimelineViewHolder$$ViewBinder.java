/*
 * Binds the date, weekday and circle-image fields of TimelineViewHolder to their layout IDs and
 * clears them on unbind. The date and weekday fields use the app's own TextView type from the
 * views package, so castView converts to that type.
 */
package br.com.gardatix.tms.adapters;

import android.view.View;
import android.widget.ImageView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.views.TextView;

import butterknife.ButterKnife;

public class TimelineViewHolder$$ViewBinder<T extends TimelineViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.weekday, "field 'weekday'");
    target.weekday = finder.castView(view, R.id.weekday, "field 'weekday'");
    view = finder.findRequiredView(source, R.id.image_circle, "field 'imgCircle'");
    target.imgCircle = finder.castView(view, R.id.image_circle, "field 'imgCircle'");
  }

  /**
   * Nulls the three fields that bind fills, releasing the references to the header views.
   */
  @Override public void unbind(T target) {
    target.date = null;
    target.weekday = null;
    target.imgCircle = null;
  }
}
