/*
 * Shows receipt pictures from the intent in a two-column grid and returns the tapped picture to
 * the caller as RESULT_OK under EXTRA_SELECTED_ITEM. The adapter calls onClickReceiptPicture for
 * taps, while its selecting and remove callbacks do nothing here and selection is turned off with
 * setCanSelect(false). Back and the toolbar arrow finish with RESULT_CANCELED, and every finish
 * plays the same closing animation.
 */
package br.com.gardatix.tms.modules.listselect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Application;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.ReceiptPictureAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.interfaces.ReceiptAdapterListener;
import br.com.gardatix.tms.interfaces.ReceiptPictureItemClickListener;
import br.com.gardatix.tms.models.ReceiptPicture;

import butterknife.ButterKnife;

import java.util.ArrayList;

public class ReceiptSelectActivity extends Activity implements ReceiptAdapterListener, ReceiptPictureItemClickListener {

    RecyclerView recyclerView;

    Toolbar toolbar;

    ReceiptPictureAdapter receiptPictureAdapter;
    ArrayList<ReceiptPicture> listItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_select);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(new DataHelper(this).getCorAgencia())));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }

        // There is no null check here. If the intent has no extras, getExtras() throws, and if
        // EXTRA_ITEMS is missing, the adapter gets a null list.
        listItems = (ArrayList<ReceiptPicture>) getIntent().getExtras().getSerializable(Configurations.EXTRA_ITEMS);
        receiptPictureAdapter = new ReceiptPictureAdapter(listItems, this);
        receiptPictureAdapter.setReceiptPictureItemClickListener(this);
        receiptPictureAdapter.setCanSelect(false);

        // With two columns, five pictures are laid out in rows of 2, 2 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(receiptPictureAdapter);

        Application.trackScreen("SelectReport");
    }

    @Override
    protected void onResume() {
        super.onResume();

        toolbar.setTitle(R.string.screen_label_receipt_select);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay_stopped, R.anim.top_down_out);
    }

    @Override
    public void onSelectingReceipt(boolean willBeSelecting) {
    }

    @Override
    public void onRemoveReceiptPicture(int position, ReceiptPicture receiptPicture) {
        // not implemented
    }

    @Override
    public void onClickReceiptPicture(int position, ReceiptPicture receiptPicture) {
        // The tapped picture goes back as the single result, and finish then closes the screen
        // with the shared animation.
        Intent data = new Intent();
        data.putExtra(Configurations.EXTRA_SELECTED_ITEM, receiptPicture);
        setResult(RESULT_OK, data);

        finish();
    }

}
