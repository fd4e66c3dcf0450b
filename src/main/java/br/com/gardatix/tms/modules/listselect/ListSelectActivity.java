/*
 * Shows a plain list of parsed list items taken from the intent and returns the tapped one to the
 * caller. Items arrive under EXTRA_ITEMS, and a missing or null value gives an empty list rather
 * than a crash. The adapter reports taps through onSelectListItem, which reads the item from the
 * same list by position, sets RESULT_OK and finishes. Back and the toolbar arrow finish with
 * RESULT_CANCELED.
 */
package br.com.gardatix.tms.modules.listselect;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.Activity;
import br.com.gardatix.tms.Configurations;
import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.ListSelectAdapter;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.interfaces.ListItemSelectListener;
import br.com.gardatix.tms.models.ListItem;

import butterknife.ButterKnife;

import java.io.Serializable;
import java.util.ArrayList;

public class ListSelectActivity extends Activity implements ListItemSelectListener {

    RecyclerView recyclerView;

    Toolbar toolbar;

    ListSelectAdapter listSelectAdapter;
    ArrayList<ListItem.ListItemParser> listItems;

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

        // hasExtra is checked first, so getExtras() is not null by the time getSerializable runs.
        if(getIntent().hasExtra(Configurations.EXTRA_ITEMS)
        && getIntent().getExtras().getSerializable(Configurations.EXTRA_ITEMS) != null) {
            listItems = (ArrayList<ListItem.ListItemParser>) getIntent().getExtras().getSerializable(Configurations.EXTRA_ITEMS);
        } else {
            listItems = new ArrayList<>();
        }

        listSelectAdapter = new ListSelectAdapter(listItems, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listSelectAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        toolbar.setTitle(R.string.screen_label_receipt_select);
    }

    @Override
    public void onBackPressed() {
        // Back and the toolbar arrow both end here with RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay_stopped, R.anim.top_down_out);
    }

    @Override
    public void onSelectListItem(int position) {
        // position indexes listItems, the same list the adapter was built on, so it must lie
        // between 0 and size minus 1. With three items, a tap on the last one gives position 2.
        ListItem.ListItemParser selected = listItems.get(position);

        Intent data = new Intent();
        // The cast lets the item be stored as a Serializable extra, and it fails at run time if
        // the object does not implement Serializable.
        data.putExtra(Configurations.EXTRA_SELECTED_ITEM, (Serializable) selected);
        setResult(RESULT_OK, data);

        finish();
    }
}
