package br.com.gardatix.tms.modules.hotel;

import android.view.View;

import br.com.gardatix.tms.R;

import butterknife.ButterKnife;

/**
 * Fills toolbar and slidingLayout from the layout. findRequiredView throws when an id is missing, so
 * both are non-null after bind.
 */
public class HotelActivity$$ViewBinder<T extends HotelActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.sliding_layout, "field 'slidingLayout'");
        target.slidingLayout = finder.castView(view, R.id.sliding_layout, "field 'slidingLayout'");
    }

    @Override
    public void unbind(T target) {

        // Dropping the view references lets the views be released.
        target.toolbar = null;
        target.slidingLayout = null;
    }
}
