/*
 * Shows receipt pictures in a two-column grid, with a floating button whose clicks go to the
 * hosting HomeActivity. The adapter has to be supplied through setAdapter before the view is
 * created, because onViewCreated attaches it only once. An adapter set later is stored but never
 * shown. onCreateView binds the views and sets the grid layout, and onViewCreated then wires the
 * adapter, click listener and tint.
 */
package br.com.gardatix.tms.modules.home;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.adapters.ReceiptPictureAdapter;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ReceiptPicturesListFragment extends Fragment {

    RecyclerView recyclerView;

    /**
     * Public so the host screen can reach the button directly.
     */
    public FloatingActionButton fabReceipt;

    private ReceiptPictureAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_receipt_pictures_list, container, false);
        ButterKnife.bind(this, rootView);

        // The span count of 2 puts the pictures two per row.
        GridLayoutManager layoutManager = new GridLayoutManager(container.getContext(), 2);

        recyclerView.setLayoutManager(layoutManager);

        return rootView;
    }

    /**
     * Only stores the adapter. It reaches the list in onViewCreated, so calling this after the
     * view exists has no visible effect.
     */
    public void setAdapter(ReceiptPictureAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (adapter != null) recyclerView.setAdapter(adapter);

        // The host must be a HomeActivity acting as the click listener. Any other host fails this
        // cast with a ClassCastException.
        if (getActivity() != null) fabReceipt.setOnClickListener((HomeActivity)getActivity());

        // The tint is set in code to the grafite color, so it replaces any tint given in the
        // layout.
        fabReceipt.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.grafite)));
    }


}
