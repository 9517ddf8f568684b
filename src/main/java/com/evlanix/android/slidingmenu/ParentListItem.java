/*
 * Contract for a drawer entry: its child rows, its initial expansion and whether it is a title.
 */
package com.evlanix.android.slidingmenu;

import java.util.List;

public interface ParentListItem {
    List<?> getChildItemList();
    boolean isInitiallyExpanded();
    boolean isTittle();
}
