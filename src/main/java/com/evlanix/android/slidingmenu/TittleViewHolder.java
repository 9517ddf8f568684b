/*
 * Section heading row in the navigation drawer. On every bind it shows the title in the drawer
 * font, makes the divider visible and sets a white container with black text, so a recycled holder
 * never keeps another row's look.
 */
package com.evlanix.android.slidingmenu;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;

public class TittleViewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    LinearLayout container;
    View divider;
    public TittleViewHolder(View itemView) {
        super(itemView);
        textView = (TextView)itemView.findViewById(R.id.title);
        container = (LinearLayout)itemView.findViewById(R.id.title_container);
        divider = itemView.findViewById(R.id.divider);
    }

    public void bind(NavDrawerItem navDrawerItem, Context ctx) {
        textView.setText(navDrawerItem.getTitle());
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "Titillium.otf"));
        divider.setVisibility(View.VISIBLE);
        // Both colors are read from the supplied context's resources on each bind.
        container.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        textView.setTextColor(ctx.getResources().getColor(R.color.black));
    }


}
