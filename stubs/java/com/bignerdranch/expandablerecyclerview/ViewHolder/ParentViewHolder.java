// Stand-in for bignerdranch's expandablerecyclerview (2.1.1 is built on the old support library's
// RecyclerView): the holder of a parent row (the adapter makes a tap on it expand or collapse it).
package com.bignerdranch.expandablerecyclerview.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {

    public ParentViewHolder(View itemView) {
        super(itemView);
    }
}
