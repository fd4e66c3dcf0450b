/*
 * Copies the views of one report row into the holder's fields so the adapter can fill them by
 * name: bind looks up each id in the source, and unbind clears the same six fields. Each lookup is
 * a required one, so a row layout lacking any of these ids makes binding fail with the quoted
 * field description instead of leaving a field null.
 */
package br.com.gardatix.tms.adapters;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

public class ReportListAdapter$ViewHolder$$ViewBinder<T extends ReportListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // mainView is kept as a plain View with no cast, since the adapter only sets its
        // background color.
        view = finder.findRequiredView(source, R.id.main_view, "field 'mainView'");
        target.mainView = view;
        view = finder.findRequiredView(source, R.id.text_view_name, "field 'name'");
        target.name = finder.castView(view, R.id.text_view_name, "field 'name'");
        view = finder.findRequiredView(source, R.id.text_view_startdate, "field 'startdate'");
        target.startdate = finder.castView(view, R.id.text_view_startdate, "field 'startdate'");
        view = finder.findRequiredView(source, R.id.text_view_enddate, "field 'enddate'");
        target.enddate = finder.castView(view, R.id.text_view_enddate, "field 'enddate'");
        view = finder.findRequiredView(source, R.id.image_view, "field 'imageSent'");
        target.imageSent = finder.castView(view, R.id.image_view, "field 'imageSent'");
        view = finder.findRequiredView(source, R.id.image_view_check, "field 'imageCheck'");
        target.imageCheck = finder.castView(view, R.id.image_view_check, "field 'imageCheck'");
    }

    @Override
    public void unbind(T target) {
        target.mainView = null;
        target.name = null;
        target.startdate = null;
        target.enddate = null;
        target.imageSent = null;
        target.imageCheck = null;
    }
}
