/*
 * Connects PieFragment's annotated fields to views in an inflated layout. bind looks up each view
 * by its resource ID in source, casts it to the field's type and stores it on target. unbind
 * clears the same seven fields. bind must run after the layout exists and before the fields are
 * used, and unbind undoes it when the views go away.
 */
package br.com.gardatix.tms.modules.dashboard;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class PieFragment$$ViewBinder<T extends PieFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the ID is absent from source, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.chart, "field 'mChart'");
    target.mChart = finder.castView(view, R.id.chart, "field 'mChart'");
    view = finder.findRequiredView(source, R.id.text_view_date_start, "field 'textViewDateStart'");
    target.textViewDateStart = finder.castView(view, R.id.text_view_date_start, "field 'textViewDateStart'");
    view = finder.findRequiredView(source, R.id.text_view_date_end, "field 'textViewDateEnd'");
    target.textViewDateEnd = finder.castView(view, R.id.text_view_date_end, "field 'textViewDateEnd'");
    view = finder.findRequiredView(source, R.id.text_view_message, "field 'textViewDateMessage'");
    target.textViewDateMessage = finder.castView(view, R.id.text_view_message, "field 'textViewDateMessage'");
    view = finder.findRequiredView(source, R.id.spinner_currency, "field 'spinnerCurrency'");
    target.spinnerCurrency = finder.castView(view, R.id.spinner_currency, "field 'spinnerCurrency'");
    view = finder.findRequiredView(source, R.id.image_chart_icon, "field 'imageViewChartIcon'");
    target.imageViewChartIcon = finder.castView(view, R.id.image_chart_icon, "field 'imageViewChartIcon'");
    // viewNoData is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.layout_no_data, "field 'viewNoData'");
    target.viewNoData = view;
  }

  @Override public void unbind(T target) {
    target.mChart = null;
    target.textViewDateStart = null;
    target.textViewDateEnd = null;
    target.textViewDateMessage = null;
    target.spinnerCurrency = null;
    target.imageViewChartIcon = null;
    target.viewNoData = null;
  }
}
