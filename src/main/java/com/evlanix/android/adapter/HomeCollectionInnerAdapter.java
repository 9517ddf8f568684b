/*
 * Binds a list of HomeCollection items into one nested RecyclerView, where the collection's
 * ViewType, fixed at construction, decides both the layout that is inflated and how each row is
 * sized, spaced and styled. The constructor caches the screen width in pixels and 8dp in pixels,
 * and every bind method derives its margins and image sizes from those two values.
 * onBindViewHolder sends each row to one inflate_ method by the type's id. Each of those methods
 * loads the item's image with Picasso and wires a click that passes the item to the callback set
 * through setCallback, if one is set.
 */
package com.evlanix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.model.HomeCollection;
import com.evlanix.android.util.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeCollectionInnerAdapter extends RecyclerView.Adapter<HomeCollectionInnerAdapter.CollectionHolder>  {
    /**
     * Looks up the image and description views once per inflated row; both layouts chosen in
     * onCreateViewHolder must contain the img and tvdesc ids, because every bind method uses img
     * and sets the visibility of desc.
     */
    public static class CollectionHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView desc;

        public CollectionHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            desc = (TextView) itemView.findViewById(R.id.tvdesc);
        }
    }

    private List<HomeCollection.Item> items;
    private Context context;
    private HomeCollectionAdapter.ViewType collectionViewType;
    private HomeCollectionAdapter.HomeCollectionAdapterCallback callback;
    /**
     * 8dp in pixels, set in the constructor; a grid row gets the full value on its outer side and
     * half on its inner side, so two columns meet with an 8dp gap (half plus half).
     */
    private int dp_8 = 0 ;
    private LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Screen size in pixels, read once from the Activity's default display; only width is used in
     * the size calculations.
     */
    int height, width;

    public HomeCollectionInnerAdapter(Context context,List<HomeCollection.Item> items, HomeCollectionAdapter.ViewType viewType){
        this.items = items;
        this.context = context;
        this.collectionViewType = viewType;
        dp_8 = DisplayUtils.dpToPixel(8 , context);
        // The context is cast to Activity to reach its WindowManager, so passing any other kind of
        // Context throws ClassCastException.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CollectionHolder collectionHolder;
        View view;
        // Only MORE_MENU_ICONS uses the icon layout; every other type gets the banner-with-text
        // layout, including types the bind dispatch does not handle.
        if(collectionViewType.id == HomeCollectionAdapter.ViewType.MORE_MENU_ICONS.id){
            view =LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_home_type_more_icons, parent, false);
        }
        else{
            view =LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_home_type_single_banner_with_text, parent, false);
        }
        collectionHolder = new CollectionHolder(view);
        return collectionHolder;
    }

    @Override
    public void onBindViewHolder(CollectionHolder holder , int position) {
        final HomeCollection.Item item = items.get(position);
        // Types are matched by id; for a type that matches none of these five ids, the inflated
        // row is returned unbound.
        if( collectionViewType.id == HomeCollectionAdapter.ViewType.MULTIPLE_BANNER_GRID.id ){
            inflate_MULTIPLE_BANNER_GRID(item , holder , position);
        }else if( collectionViewType.id == HomeCollectionAdapter.ViewType.MULTIPLE_BANNER_VERT.id ){
            inflate_MULTIPLE_BANNER_VERT(item , holder);
        }else if( collectionViewType.id == HomeCollectionAdapter.ViewType.MULTIPLE_BANNER_HORIZ.id ){
            inflate_MULTIPLE_BANNER_HORIZ(item , holder);
        }else if( collectionViewType.id == HomeCollectionAdapter.ViewType.MULTIPLE_BRAND_GRID.id ){
            inflate_MULTIPLE_BRAND_GRID(item , holder , position);
        }else if(collectionViewType.id == HomeCollectionAdapter.ViewType.MORE_MENU_ICONS.id ){
            inflate_MORE_MENU_ICONS(item , holder , position);
        }
    }

    private void inflate_MULTIPLE_BANNER_GRID(final HomeCollection.Item item, CollectionHolder holder, int position){
        // Even positions form the left column, with the full margin on the left and half on the
        // right; odd positions mirror this.
        if(position %2 ==0){
            layoutParams.setMargins(dp_8,dp_8,dp_8/2,0);
        }else{
            layoutParams.setMargins(dp_8/2,dp_8,dp_8,0);
        }
        holder.itemView.setLayoutParams(layoutParams);
        // Half of the width less 1.5 × dp_8 of margin; for example, width 1080 and dp_8 24 give
        // (1080 - 24 - 12) / 2 = 522 pixels.
        holder.img.getLayoutParams().height = (width - dp_8 - dp_8/2 )/2;
        Picasso.with(context).load(item.getImage_url()).into(holder.img);
        holder.desc.setVisibility(View.GONE);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.clicked(item);
                }
            }
        });
    }

    private void inflate_MULTIPLE_BANNER_VERT(final HomeCollection.Item item, CollectionHolder holder){
        layoutParams.setMargins(dp_8/2,0,dp_8/2,dp_8);
        holder.itemView.setLayoutParams(layoutParams);
        // Half of the width less two margins: width 1080 and dp_8 24 give (1080 - 48) / 2 = 516
        // pixels.
        holder.img.getLayoutParams().height = (width-dp_8 * 2)/2;
        Picasso.with(context).load(item.getImage_url()).into(holder.img);
        holder.desc.setVisibility(View.GONE);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.clicked(item);
                }
            }
        });
    }

    private void inflate_MULTIPLE_BANNER_HORIZ(final HomeCollection.Item item, CollectionHolder holder){
        layoutParams.setMargins(dp_8,dp_8,0,dp_8);
        holder.itemView.setLayoutParams(layoutParams);
        // The row and its image share a width of width - 5 × dp_8, and the image is half that
        // tall: 1080 and 24 give a row 960 wide and an image 480 tall, a 2:1 banner.
        holder.itemView.getLayoutParams().width = width - dp_8*5;
        holder.itemView.setBackground(ContextCompat.getDrawable(context,R.drawable.square_border));
        holder.img.getLayoutParams().width = width - dp_8*5;
        holder.img.getLayoutParams().height = (width - dp_8*5)/2;
        Picasso.with(context).load(item.getImage_url()).into(holder.img);
        // In this type desc shows the item's description, while the grid and vertical banner types
        // hide it.
        holder.desc.setText(item.getDescription());
        holder.desc.setVisibility(View.VISIBLE);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.clicked(item);
                }
            }
        });
    }

    private void inflate_MULTIPLE_BRAND_GRID(final HomeCollection.Item item , CollectionHolder holder, int position){
        if(position %2 ==0){
            layoutParams.setMargins(dp_8,dp_8,dp_8/2,0);
        }else{
            layoutParams.setMargins(dp_8/2,dp_8,dp_8,0);
        }
        holder.itemView.setLayoutParams(layoutParams);
        holder.itemView.setBackground(ContextCompat.getDrawable(context,R.drawable.round_borner_colored_opacity));
        // Brand tiles are a quarter of (width - dp_8/2): 1080 and 24 give (1080 - 12) / 4 = 267
        // pixels, with dp_8 of padding around the logo.
        holder.img.getLayoutParams().height = (width - dp_8/2 )/4;
        holder.img.setPadding(dp_8,dp_8,dp_8,dp_8);
        Picasso.with(context).load(item.getImage_url()).into(holder.img);
        holder.desc.setVisibility(View.GONE);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.clicked(item);
                }
            }
        });

    }

    private void inflate_MORE_MENU_ICONS(final HomeCollection.Item item , CollectionHolder holder, int position){
        if(position %2 ==0){
            layoutParams.setMargins(dp_8,dp_8,dp_8/2,0);
        }else{
            layoutParams.setMargins(dp_8/2,dp_8,dp_8,0);
        }
        holder.itemView.setLayoutParams(layoutParams);
        holder.itemView.setBackground(ContextCompat.getDrawable(context,R.drawable.round_border));
        Picasso.with(context).load(item.getImage_url()).into(holder.img);
        holder.desc.setVisibility(View.VISIBLE);
        holder.desc.setText(item.getTitle());
        // Here the whole row forwards the click, not just the image.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.clicked(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * May be set or replaced at any time; each click reads the field when it happens, and while it
     * is null a click does nothing.
     */
    public void setCallback(HomeCollectionAdapter.HomeCollectionAdapterCallback callback) {
        this.callback = callback;
    }
}
