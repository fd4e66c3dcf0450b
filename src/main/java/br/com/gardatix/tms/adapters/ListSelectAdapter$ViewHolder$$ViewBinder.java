/*
 * Connects ListSelectAdapter's row holder to its title, subtitle and image views. bind looks each
 * one up by id and casts it to the field's type, and unbind clears the three fields.
 */
package br.com.gardatix.tms.adapters;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class ListSelectAdapter$ViewHolder$$ViewBinder<T extends ListSelectAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field if the id is absent. castView
    // fails if the view found is of another type.
    view = finder.findRequiredView(source, R.id.text_view_title, "field 'title'");
    target.title = finder.castView(view, R.id.text_view_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.text_view_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.text_view_subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.image_view, "field 'image'");
    target.image = finder.castView(view, R.id.image_view, "field 'image'");
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.subtitle = null;
    target.image = null;
  }
}
