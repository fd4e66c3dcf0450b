/*
 * Connects the view fields of RouteActivity to the views in its layout, and later releases them.
 * bind looks up each id in the source, casts the view to the field's type and assigns it. unbind
 * sets the same fields back to null. ButterKnife.bind(this) in RouteActivity.onCreate reaches this
 * class through its $$ViewBinder name, so every view field that activity uses later is only set
 * after that call.
 */
package br.com.gardatix.tms.modules.route;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

/**
 * The type bound is T extends RouteActivity, so a subclass of the activity binds through this same
 * class and its fields are filled the same way.
 */
public class RouteActivity$$ViewBinder<T extends RouteActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: an id that is not found stops binding with an error naming the
   * quoted field, and fields after it stay unset. castView then checks that the found view fits
   * the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.img_my_location_start, "field 'imgMyLocationStart'");
    target.imgMyLocationStart = finder.castView(view, R.id.img_my_location_start, "field 'imgMyLocationStart'");
    view = finder.findRequiredView(source, R.id.img_my_location_end, "field 'imgMyLocationEnd'");
    target.imgMyLocationEnd = finder.castView(view, R.id.img_my_location_end, "field 'imgMyLocationEnd'");
    view = finder.findRequiredView(source, R.id.img_start, "field 'imgStart'");
    target.imgStart = finder.castView(view, R.id.img_start, "field 'imgStart'");
    view = finder.findRequiredView(source, R.id.img_end, "field 'imgEnd'");
    target.imgEnd = finder.castView(view, R.id.img_end, "field 'imgEnd'");
    view = finder.findRequiredView(source, R.id.img_distance, "field 'imgDistance'");
    target.imgDistance = finder.castView(view, R.id.img_distance, "field 'imgDistance'");
    // The edit_text ids feed fields declared as TextView; castView only requires that the layout's
    // view can be assigned to that field type.
    view = finder.findRequiredView(source, R.id.edit_text_address_start, "field 'textViewAddressStart'");
    target.textViewAddressStart = finder.castView(view, R.id.edit_text_address_start, "field 'textViewAddressStart'");
    view = finder.findRequiredView(source, R.id.edit_text_address_end, "field 'textViewAddressEnd'");
    target.textViewAddressEnd = finder.castView(view, R.id.edit_text_address_end, "field 'textViewAddressEnd'");
    view = finder.findRequiredView(source, R.id.text_view_duration, "field 'duration'");
    target.duration = finder.castView(view, R.id.text_view_duration, "field 'duration'");
    view = finder.findRequiredView(source, R.id.text_view_distance, "field 'distance'");
    target.distance = finder.castView(view, R.id.text_view_distance, "field 'distance'");
    view = finder.findRequiredView(source, R.id.text_view_sumary_units, "field 'sumaryUnits'");
    target.sumaryUnits = finder.castView(view, R.id.text_view_sumary_units, "field 'sumaryUnits'");
    view = finder.findRequiredView(source, R.id.text_view_more, "field 'more'");
    target.more = finder.castView(view, R.id.text_view_more, "field 'more'");
    view = finder.findRequiredView(source, R.id.layout_resume, "field 'resume'");
    // resume is declared as a plain View, so the found view is assigned as it is, with no cast.
    target.resume = view;
    view = finder.findRequiredView(source, R.id.alerta_internet, "field 'textViewAlert'");
    target.textViewAlert = finder.castView(view, R.id.alerta_internet, "field 'textViewAlert'");
    view = finder.findRequiredView(source, R.id.gps_button, "field 'gpsButton'");
    target.gpsButton = finder.castView(view, R.id.gps_button, "field 'gpsButton'");
    view = finder.findRequiredView(source, R.id.discard, "field 'discardButton'");
    target.discardButton = finder.castView(view, R.id.discard, "field 'discardButton'");
    view = finder.findRequiredView(source, R.id.save, "field 'saveButton'");
    target.saveButton = finder.castView(view, R.id.save, "field 'saveButton'");
  }

  /**
   * Clears exactly the 17 fields that bind sets. After this, any handler in the activity that
   * still reads one of them gets null.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.imgMyLocationStart = null;
    target.imgMyLocationEnd = null;
    target.imgStart = null;
    target.imgEnd = null;
    target.imgDistance = null;
    target.textViewAddressStart = null;
    target.textViewAddressEnd = null;
    target.duration = null;
    target.distance = null;
    target.sumaryUnits = null;
    target.more = null;
    target.resume = null;
    target.textViewAlert = null;
    target.gpsButton = null;
    target.discardButton = null;
    target.saveButton = null;
  }
}
