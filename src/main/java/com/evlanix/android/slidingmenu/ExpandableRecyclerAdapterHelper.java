package com.evlanix.android.slidingmenu;

import java.util.ArrayList;
import java.util.List;

public class ExpandableRecyclerAdapterHelper {

    /**
     * Traverses through a list of ParentListItems and generates a list containing
     * all of the parents (wrapped in ParentWrapper) and the children of the
     * initially expanded ones.
     * <p/>
     * Items are ordered adjacent to their parents,
     * and only expanded parent's children are displayed.
     *
     * @param parentItemList the list of ParentListItems to use
     * @return the generated list of ParentWrappers and their visible children
     */
    public static List<Object> generateParentChildItemList(List<? extends ParentListItem> parentItemList) {
        List<Object> itemList = new ArrayList<Object>();

        ParentWrapper parentWrapper;
        ParentListItem parentListItem;
        // An empty parent list yields an empty result.
        int parentListItemCount = parentItemList.size();

        for (int i = 0; i < parentListItemCount; i++) {
            parentListItem = parentItemList.get(i);
            // Each call wraps parents anew, so expansion starts from isInitiallyExpanded rather
            // than any earlier state.
            parentWrapper = new ParentWrapper(parentListItem);
            itemList.add(parentWrapper);

            if (parentWrapper.isInitiallyExpanded()) {
                // Marked expanded so the wrapper's state matches the children inserted right below
                // it.
                parentWrapper.setExpanded(true);

                // An initially expanded parent must return a non-null child list here.
                int childListItemCount = parentWrapper.getChildItemList().size();
                for (int j = 0; j < childListItemCount; j++) {
                    itemList.add(parentWrapper.getChildItemList().get(j));
                }
            }
        }

        return itemList;
    }
}
