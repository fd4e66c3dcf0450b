/*
 * Shows receipt pictures in a RecyclerView, with a multi-select mode on top of plain clicks.
 * Binding writes the description or a formatted date, runs an entry animation and shows a mark on
 * selected items. A long click enters selection mode and toggles the item. While selecting, plain
 * clicks also toggle, and removing the last selection leaves the mode. Every selection change
 * reports the current mode to the ReceiptAdapterListener, which must be non-null. Outside
 * selection mode, clicks go to the optional item click listener.
 */
package br.com.gardatix.tms.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.interfaces.ReceiptAdapterListener;
import br.com.gardatix.tms.interfaces.ReceiptPictureItemClickListener;
import br.com.gardatix.tms.models.ReceiptPicture;
import br.com.gardatix.tms.utils.AnimatorUtil;
import br.com.gardatix.tms.utils.FormatterUtil;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ReceiptPictureAdapter extends RecyclerView.Adapter<ReceiptPictureAdapter.ViewHolder> {

    private ArrayList<ReceiptPicture> items;
    private ArrayList<ReceiptPicture> selectedItems;
    private boolean isSelecting;
    private ReceiptAdapterListener receiptAdapterListener;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Highest position bound so far. Only rows at or above it animate in, so scrolling back up
     * shows no animation.
     */
    private int lastPosition = 0;

    /**
     * When false, long clicks are consumed without starting a selection.
     */
    private boolean canSelect;

    private ReceiptPictureItemClickListener listener;

    public ReceiptPictureAdapter(ArrayList<ReceiptPicture> items, ReceiptAdapterListener receiptAdapterListener) {
        this.items = items;
        this.selectedItems = new ArrayList<>();
        this.receiptAdapterListener = receiptAdapterListener;
        this.canSelect = true;
        notifyDataSetChanged();
    }

    public void setCanSelect(boolean canSelect){
        this.canSelect = canSelect;
    }

    public void setReceiptPictureItemClickListener(ReceiptPictureItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayList<ReceiptPicture> getItems() {
        return items;
    }

    public ArrayList<ReceiptPicture> getSelectedItems(){
        return selectedItems;
    }

    /**
     * Replacing the items also empties the selection.
     */
    public void setItems(ArrayList<ReceiptPicture> items) {
        this.items = items;
        this.selectedItems = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * The notify call only schedules a rebind, so rows are redrawn after isSelecting has changed.
     * Turning selection off also empties the selected list. The listener is told the mode even
     * when it did not change.
     */
    public void setSelecting(boolean isSelecting){
        if (this.isSelecting != isSelecting){
            notifyDataSetChanged();
            this.isSelecting = isSelecting;
            if (!isSelecting){
                selectedItems = new ArrayList<>();
            }
        }

        receiptAdapterListener.onSelectingReceipt(this.isSelecting);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //Inflate the layout, initialize the View Holder
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_receipt_picture, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        setHolderData(viewHolder, position);
        setHolderView(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Stores the position and the item on the holder for the click handlers. A null or empty
     * description falls back to the item's formatted date.
     */
    private void setHolderData(ViewHolder viewHolder, int position){
        viewHolder.position = position;
        viewHolder.receiptPicture = items.get(position);
        if(items.get(position).getDescription() != null && items.get(position).getDescription().length()>0){
            viewHolder.textViewDescription.setText(items.get(position).getDescription());
        }else{
            viewHolder.textViewDescription.setText(FormatterUtil.formatDate(items.get(position).getDate()));
        }

    }

    private void setHolderView(ViewHolder viewHolder, int position){
        // Even positions slide in from the left and odd ones from the right. For example, after
        // rows 0 to 5 are bound, rebinding row 2 skips the animation, while row 5 or 6 animates.
        if (position >= lastPosition) {
            lastPosition = position;
            if (position % 2 == 0) {
                AnimatorUtil.animateEnterLeftToRight(viewHolder.itemView);
            } else {
                AnimatorUtil.animateEnterRightToLeft(viewHolder.itemView);
            }
        }

        // contains compares with ReceiptPicture equality, so items that are equal share the mark.
        if (isSelecting && selectedItems.contains(items.get(position))) {
            viewHolder.imageViewSelect.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageViewSelect.setVisibility(View.GONE);
        }

        viewHolder.imageViewReceipt.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only a non-null guid makes the image visible; otherwise a recycled row keeps whatever
        // visibility it had before.
        if(items.get(position).getGuid() != null) {
            viewHolder.imageViewReceipt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Derives the mode from the size of the selection, so deselecting the last item ends selection
     * mode. Unlike setSelecting, this requests no rebind.
     */
    private void checkSelecting() {
        if (selectedItems == null || selectedItems.size() == 0 ) {
            isSelecting = false;
        } else {
            isSelecting = true;
        }

        receiptAdapterListener.onSelectingReceipt(isSelecting);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewReceipt;

        ImageView imageViewSelect;

        TextView textViewDescription;

        int position;

        ReceiptPicture receiptPicture;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelecting) {
                        toggleReceipt();
                    } else {
                        if (listener != null){
                            listener.onClickReceiptPicture(position, receiptPicture);
                        }
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long click returns true in every case and so is consumed, which keeps
                    // the plain click handler from also running.
                    if(!canSelect){
                        return true;
                    }
                    if (!isSelecting) {
                        isSelecting = true;
                    }
                    toggleReceipt();
                    return true;
                }
            });
        }

        /**
         * Updates the mark on this row directly instead of rebinding it, then recomputes the mode.
         */
        private void toggleReceipt() {
            if (selectedItems.contains(receiptPicture)) {
                selectedItems.remove(receiptPicture);
                imageViewSelect.setVisibility(View.GONE);
            } else {
                selectedItems.add(receiptPicture);
                imageViewSelect.setVisibility(View.VISIBLE);
            }

            checkSelecting();
        }
    }
}
