/*
 * Parent row of the drawer: it shows the title in the drawer font and a plus or minus icon for the
 * expansion state. The icon is hidden when the item has no child list, and expandView and
 * collapseView swap the icon as the state changes.
 */
package com.evlanix.android.slidingmenu;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.R;

public class NavDrawerItemHolder extends ParentViewHolder {
    TextView textView;
    ImageView imageView;

    public NavDrawerItemHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView.findViewById(R.id.title);
        imageView = (ImageView) itemView.findViewById(R.id.image);
    }

    public void bind(NavDrawerItem navDrawerItem) {
        textView.setText(navDrawerItem.getTitle());
        // The font file is read from assets on every bind.
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "Titillium.otf"));
        // Only a null child list hides the icon; a non-null empty list still shows it.
        if (navDrawerItem.getChildItemList() != null) {
            imageView.setVisibility(View.VISIBLE);
            if (isExpanded())
                imageView.setImageResource(R.drawable.ic_remove_black_18dp);
            else
                imageView.setImageResource(R.drawable.ic_add_black_18dp);
        } else
            imageView.setVisibility(View.GONE);
    }

    @Override
    protected void expandView() {
        // The base class handles the expansion first, and then the icon is switched to match.
        super.expandView();
        imageView.setImageResource(R.drawable.ic_remove_black_18dp);
    }

    @Override
    protected void collapseView() {
        super.collapseView();
        imageView.setImageResource(R.drawable.ic_add_black_18dp);
    }
}
