/*
 * Callbacks for opening or removing the receipt picture at a given list position.
 */
package br.com.gardatix.tms.interfaces;

import br.com.gardatix.tms.models.ReceiptPicture;

public interface ReceiptPictureItemClickListener {

  void onClickReceiptPicture(int position, ReceiptPicture receiptPicture);

  void onRemoveReceiptPicture(int position, ReceiptPicture receiptPicture);

  }
