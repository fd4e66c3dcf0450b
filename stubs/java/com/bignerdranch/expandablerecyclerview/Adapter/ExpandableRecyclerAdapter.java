// Stand-in for bignerdranch's expandablerecyclerview (2.1.1 is built on the old support library's
// RecyclerView): an androidx RecyclerView adapter that shows each parent followed by its children
// while it is expanded. A tap on a parent row expands or collapses it.
package com.bignerdranch.expandablerecyclerview.Adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    private static class ParentRow {
        final ParentListItem item;
        boolean expanded;

        ParentRow(ParentListItem item) {
            this.item = item;
            this.expanded = item.isInitiallyExpanded();
        }
    }

    private final List<? extends ParentListItem> parentItemList;
    // The rows shown, in order: a ParentRow per parent, then its children while it is expanded.
    // It changes only through the notify calls, which callers make around their own list edits
    // (a removal may be notified before the item leaves the list).
    private final List<Object> rows = new ArrayList<>();

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        this.parentItemList = parentItemList;
        for (ParentListItem item : parentItemList) {
            addParentRows(rows.size(), item);
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    public List<? extends ParentListItem> getParentItemList() {
        return parentItemList;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof ParentRow ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(viewGroup);
        }
        final PVH holder = onCreateParentViewHolder(viewGroup);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    toggle(position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof ParentRow) {
            onBindParentViewHolder((PVH) holder, position, ((ParentRow) row).item);
        } else {
            onBindChildViewHolder((CVH) holder, position, row);
        }
    }

    public void notifyParentItemInserted(int parentPosition) {
        int position = rowOfParent(parentPosition);
        int count = addParentRows(position, getParentItemList().get(parentPosition));
        notifyItemRangeInserted(position, count);
    }

    public void notifyParentItemRemoved(int parentPosition) {
        int position = rowOfParent(parentPosition);
        int count = 1 + shownChildren(position);
        rows.subList(position, position + count).clear();
        notifyItemRangeRemoved(position, count);
    }

    public void notifyChildItemInserted(int parentPosition, int childPosition) {
        int position = rowOfParent(parentPosition);
        ParentRow parent = (ParentRow) rows.get(position);
        if (parent.expanded) {
            rows.add(position + 1 + childPosition, parent.item.getChildItemList().get(childPosition));
            notifyItemInserted(position + 1 + childPosition);
        }
    }

    public void notifyChildItemChanged(int parentPosition, int childPosition) {
        int position = rowOfParent(parentPosition);
        ParentRow parent = (ParentRow) rows.get(position);
        if (parent.expanded) {
            rows.set(position + 1 + childPosition, parent.item.getChildItemList().get(childPosition));
            notifyItemChanged(position + 1 + childPosition);
        }
    }

    public void notifyChildItemRemoved(int parentPosition, int childPosition) {
        int position = rowOfParent(parentPosition);
        if (((ParentRow) rows.get(position)).expanded) {
            rows.remove(position + 1 + childPosition);
            notifyItemRemoved(position + 1 + childPosition);
        }
    }

    /**
     * Expansion changes only through this private toggle, reached by tapping a parent row. The
     * library's adapter also offers public expandParent and collapseParent methods and reports
     * each expansion or collapse to an ExpandCollapseListener, and this stub has neither.
     */
    private void toggle(int position) {
        ParentRow parent = (ParentRow) rows.get(position);
        if (parent.expanded) {
            int count = shownChildren(position);
            rows.subList(position + 1, position + 1 + count).clear();
            parent.expanded = false;
            notifyItemRangeRemoved(position + 1, count);
        } else {
            List<?> children = parent.item.getChildItemList();
            rows.addAll(position + 1, children);
            parent.expanded = true;
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    // Inserts the parent's rows at position and returns how many there are.
    private int addParentRows(int position, ParentListItem item) {
        ParentRow parent = new ParentRow(item);
        rows.add(position, parent);
        if (!parent.expanded) {
            return 1;
        }
        List<?> children = item.getChildItemList();
        rows.addAll(position + 1, children);
        return 1 + children.size();
    }

    // The row of the parentPosition-th parent, or the end of the rows for one past the last.
    private int rowOfParent(int parentPosition) {
        int parents = 0;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof ParentRow && parents++ == parentPosition) {
                return i;
            }
        }
        return rows.size();
    }

    private int shownChildren(int position) {
        int count = 0;
        while (position + 1 + count < rows.size() && !(rows.get(position + 1 + count) instanceof ParentRow)) {
            count++;
        }
        return count;
    }
}
