/*
 * Shows a date header of the expandable timeline. The constructor binds the date, weekday and
 * circle views, and bindData writes the item's date and weekday texts and tints the circle icon.
 */
package br.com.gardatix.tms.adapters;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.models.TimelineItem;
import br.com.gardatix.tms.views.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

public class TimelineViewHolder extends ParentViewHolder {

    @Bind(R.id.date)
    TextView date;

    @Bind(R.id.weekday)
    TextView weekday;

    @Bind(R.id.image_circle)
    ImageView imgCircle;

    public TimelineViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }


    /**
     * Needs non-null data and a drawable in imgCircle. The tint multiplies the icon's colours by
     * COLOR_GRAFITE_2 each time a header is bound.
     */
    public void bindData(TimelineItem data) {
        date.setText(data.getDate());
        weekday.setText(data.getWeekday());
        imgCircle.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE_2, PorterDuff.Mode.MULTIPLY);
    }

}
