/*
 * A mutable node for an expandable list: a label, its child strings, and fields for animation and
 * expansion state, a height starting at -1 and a first-child position.
 */
package com.evlanix.android.model;

import java.util.ArrayList;
import java.util.List;

public class Group {
	public boolean animating = false;
    public boolean expanding = false;
    public int dummyHeight = -1;

    public int Drawable;
    
    public int firstChildPosition;

    public String string;

    public final List<String> children = new ArrayList<String>();

    public Group(String string) {
        this.string = string;
    }
}
