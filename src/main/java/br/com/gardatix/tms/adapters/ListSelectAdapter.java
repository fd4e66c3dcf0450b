/*
 * Lists selectable items, each with an optional title, subtitle and image from a local file, and
 * passes the clicked row's position to a ListItemSelectListener. onBindViewHolder fills each row
 * and records its position on the holder, and the holder's click handler reports that position.
 */
package br.com.gardatix.tms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.interfaces.ListItemSelectListener;
import br.com.gardatix.tms.models.ListItem;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ListSelectAdapter extends RecyclerView.Adapter<ListSelectAdapter.ViewHolder> {

    ArrayList<ListItem.ListItemParser> items;
    ListItemSelectListener listener;
    /**
     * The shared Universal Image Loader instance must be initialized elsewhere before displayImage
     * is called here.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    public ListSelectAdapter(ArrayList<ListItem.ListItemParser> items, ListItemSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<ListItem.ListItemParser> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_select_item, parent, false);
        // Return a new holder instance
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The position is stored first so that clicks report the row currently shown.
        viewHolder.position = position;

        // Each part is hidden when null and shown otherwise. Setting visibility on both branches
        // keeps recycled rows from showing stale parts.
        if (items.get(position).getListItemTitle() != null){
            viewHolder.title.setText(items.get(position).getListItemTitle());
            viewHolder.title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }

        if (items.get(position).getListItemSubtitle() != null){
            viewHolder.subtitle.setText(items.get(position).getListItemSubtitle());
            viewHolder.subtitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subtitle.setVisibility(View.GONE);
        }

        if (items.get(position).getListItemImage() != null){
            imageLoader.displayImage("file://"+ items.get(position).getListItemImage(), viewHolder.image);
            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subtitle;
        ImageView image;

        /**
         * This is set by onBindViewHolder and read by the click listener. It stays 0 until the
         * holder is first bound.
         */
        int position;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // Only the position is passed, so the listener must look the item up in
                        // its own copy of the list.
                        listener.onSelectListItem(position);
                    }

                }
            });

        }
    }
}
