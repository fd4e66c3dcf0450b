/*
 * Lists receipt attachments in a RecyclerView, showing each one's guid as its file name next to a
 * delete icon. Deleting an attachment removes the receipt through ReceiptManager, drops it from
 * the list and tells the ReceiptPictureItemClickListener. Tapping the name of an image attachment
 * reports it to the same listener. The list passed to the constructor is changed in place by
 * addItem and by deletion.
 */
package br.com.gardatix.tms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.interfaces.ReceiptPictureItemClickListener;
import br.com.gardatix.tms.managers.ReceiptManager;
import br.com.gardatix.tms.models.ReceiptPicture;

import java.util.Arrays;
import java.util.List;

public class AttachAdapter extends RecyclerView.Adapter {
	private List<ReceiptPicture> attachedReceipts;
	private ReceiptManager receiptManager;
	private Context context;
	private ReceiptPictureItemClickListener listener;

	public AttachAdapter(List<ReceiptPicture> attachedReceipts, Context context, ReceiptPictureItemClickListener listener) {
		this.attachedReceipts = attachedReceipts;
		this.receiptManager = new ReceiptManager();
		this.context = context;
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the constructor's context, not the parent's.
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_receipts, parent, false);
		return new AttachViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AttachViewHolder attachHolder = (AttachViewHolder) holder;

		final ReceiptPicture receiptPicture = attachedReceipts.get(position);
		attachHolder.imgCategory.setImageResource(R.drawable.ic_gallery_item_receipts);

		attachHolder.textViewFileName.setText(receiptPicture.getGuid());
		attachHolder.imgDeleteAttached.setImageResource(R.drawable.ic_delete_list_receipts_24dp);
		attachHolder.imgDeleteAttached.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the position captured when the row was bound. It stays correct because
				// notifyDataSetChanged rebinds every row after each removal. For example, with
				// three receipts, deleting index 0 leaves two, which are rebound at indexes 0 and
				// 1.
				ReceiptPicture receiptPicture = attachedReceipts.get(position);
				receiptManager.delete(receiptPicture, context, null);

				attachedReceipts.remove(position);
				notifyDataSetChanged();

				// The listener gets the removed receipt together with the index it held before
				// removal.
				listener.onRemoveReceiptPicture(position, receiptPicture);
			}
		});
		attachHolder.textViewFileName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Matching is exact and case-sensitive, and the extension must include its leading
				// dot: ".jpg" reaches the listener, while ".JPG" or ".pdf" does nothing.
				List<String> images = Arrays.asList(".png", ".jpg", ".jpeg");
				if(images.contains(receiptPicture.getExtension())) {
					listener.onClickReceiptPicture(position, receiptPicture);
				}
			}
		});
	}

	/**
	 * Appends at the end and redraws all rows.
	 */
	public void addItem(ReceiptPicture receiptPicture){
		attachedReceipts.add(receiptPicture);
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return attachedReceipts.size();
	}

	public static class AttachViewHolder extends RecyclerView.ViewHolder {

		final ImageView imgCategory;
		final TextView textViewFileName;
		final ImageView imgDeleteAttached;

		public AttachViewHolder(View view) {
			super(view);
			imgCategory = view.findViewById(R.id.img_category);
			textViewFileName = view.findViewById(R.id.text_view_file_name);
			imgDeleteAttached = view.findViewById(R.id.img_delete_attached);
		}
	}
}
