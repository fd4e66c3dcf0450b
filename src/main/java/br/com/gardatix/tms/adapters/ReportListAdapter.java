/*
 * Shows reports in a RecyclerView list and lets the user pick several of them. Each row's holder
 * remembers the position it was last bound to, and its tap and long-press handlers use that
 * position either to report a tap to the item listener or to add or remove the report in the
 * shared selection list. Selection mode is one flag shared by all rows: a long press turns it on
 * and emptying the selection turns it off, with the rows rebound so their check marks appear or
 * vanish.
 */
package br.com.gardatix.tms.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.interfaces.ReportAdapterListener;
import br.com.gardatix.tms.interfaces.ReportItemClickListener;
import br.com.gardatix.tms.models.Report;
import br.com.gardatix.tms.utils.AnimatorUtil;
import br.com.gardatix.tms.utils.FormatterUtil;

import butterknife.ButterKnife;

import java.util.ArrayList;

public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ViewHolder> {

    ArrayList<Report> items;
    /**
     * Selected reports are matched with contains and remove, so reports that are equal under
     * Report's equals count as one selection.
     */
    ArrayList<Report> selectedItems;
    ReportItemClickListener listener;
    boolean isSelecting;
    /**
     * Gates entering selection mode by long press; it starts false, so no row can be selected
     * until setCanSelect(true) is called.
     */
    boolean canSelect;

    ReportAdapterListener reportAdapterListener;

    /**
     * Highest position animated so far; starting at -1 lets row 0 animate on its first bind.
     */
    int lastPosition;

    public ReportListAdapter (ArrayList<Report> items, ReportItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.lastPosition = -1;
        this.selectedItems = new ArrayList<>();
    }

    /**
     * Replacing the list also drops the old selection. lastPosition is kept, so positions already
     * reached do not animate again.
     */
    public void setItems (ArrayList<Report> items) {
        this.items = items;
        this.selectedItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    public ArrayList<Report> getItems () {
        return items;
    }

    public ArrayList<Report> getSelectedItems () {
        return selectedItems;
    }

    /**
     * Rebinds only when the mode actually changes, and leaving the mode discards the selection.
     * The listener is called on every call, even without a change, so setReportAdapterListener
     * must have been called first.
     */
    public void setSelecting (boolean selecting) {
        if (isSelecting != selecting) {
            notifyDataSetChanged();
            isSelecting = selecting;

            if (!isSelecting) {
                selectedItems = new ArrayList<>();
            }
        }
        reportAdapterListener.onSelectingReport(isSelecting);
    }

    public void setReportAdapterListener (ReportAdapterListener reportAdapterListener) {
        this.reportAdapterListener = reportAdapterListener;
    }

    public void setCanSelect (boolean canSelect) {
        this.canSelect = canSelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_report, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.position = position;

        holder.name.setText(items.get(position).getName());
        holder.startdate.setText(FormatterUtil.formatDate(items.get(position).getStartdate()));
        holder.enddate.setText(FormatterUtil.formatDate(items.get(position).getEnddate()));

        if (items.get(position).isSent()) {
            holder.imageSent.setVisibility(View.VISIBLE);
        }
        else {
            holder.imageSent.setVisibility(View.GONE);
        }

        holder.imageSent.getDrawable().setColorFilter(Configurations.COLOR_GRAFITE, PorterDuff.Mode.MULTIPLY);

        if (isSelecting && selectedItems.contains(items.get(position))) {
            holder.mainView.setBackgroundColor(Color.parseColor(Configurations.LIST_SELECTED_COLOR));
            holder.imageCheck.setVisibility(View.VISIBLE);
        }
        else {
            holder.mainView.setBackgroundColor(Color.parseColor(Configurations.LIST_UNSELECTED_COLOR));
            // In selection mode an unchecked row keeps its check image INVISIBLE so it still takes
            // space; outside the mode the image is GONE.
            if (isSelecting) {
                holder.imageCheck.setVisibility(View.INVISIBLE);
            }
            else {
                holder.imageCheck.setVisibility(View.GONE);
            }
        }

        // Animates a row only the first time the list reaches its position: after rows 0 to 5 are
        // bound lastPosition is 5, so rebinding row 3 on scrolling back does nothing while binding
        // row 6 animates it.
        if (position > lastPosition) {
            lastPosition = position;
            AnimatorUtil.animateEnterRightToLeft(holder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Position from the last onBindViewHolder; the click handlers read it because the holder
         * is reused for different rows.
         */
        int position;

        View mainView;

        TextView name;

        TextView startdate;

        TextView enddate;

        ImageView imageSent;

        ImageView imageCheck;

        public ViewHolder (View view) {
            super(view);
            ButterKnife.bind(this, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSelecting) {
                        toggleCheck();
                    }
                    else if (listener != null) {
                        listener.onClickReportListItem(position);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Long presses are always consumed by returning true, so a tap is not fired as
                    // well; with canSelect false nothing else happens.
                    if (!canSelect) {
                        return true;
                    }
                    else if (!isSelecting) {
                        isSelecting = true;
                        notifyDataSetChanged();
                    }

                    toggleCheck();
                    return true;
                }
            });
        }

        /**
         * Updates this row's views directly instead of rebinding, then lets checkSelecting decide
         * whether selection mode continues.
         */
        private void toggleCheck () {
            if (selectedItems.contains(items.get(position))) {
                selectedItems.remove(items.get(position));
                imageCheck.setVisibility(View.INVISIBLE);
                mainView.setBackgroundColor(Color.parseColor(Configurations.LIST_UNSELECTED_COLOR));
            }
            else {
                selectedItems.add(items.get(position));
                imageCheck.setVisibility(View.VISIBLE);
                mainView.setBackgroundColor(Color.parseColor(Configurations.LIST_SELECTED_COLOR));
            }
            checkSelecting();
        }
    }

    /**
     * Once the last report is unchecked the mode ends and every row is rebound to hide its check
     * image; while any remain the mode stays on.
     */
    private void checkSelecting () {
        if (selectedItems == null || selectedItems.size() == 0) {
            isSelecting = false;
            notifyDataSetChanged();
        }
        else {
            isSelecting = true;
        }

        if (reportAdapterListener != null) {
            reportAdapterListener.onSelectingReport(isSelecting);
        }
    }
}
