// Stand-in for bignerdranch's expandablerecyclerview (2.1.1 is built on the old support library's
// RecyclerView): a parent row of an expandable list and its children.
package com.bignerdranch.expandablerecyclerview.Model;

import java.util.List;

public interface ParentListItem {

    List<?> getChildItemList();

    boolean isInitiallyExpanded();
}
