/*
 * Renders a home screen as a vertical list of mixed sections taken from a HomeCollection. Each
 * section's type string maps to a ViewType id, and that id chooses both the layout inflated in
 * onCreateViewHolder and the bind routine run in onBindViewHolder. Single-banner and icon-menu
 * rows load images with Picasso and set their heights from the screen width captured at
 * construction. Grid, vertical and horizontal sections each nest a HomeCollectionInnerAdapter
 * under its own layout manager. Clicks go to an optional callback, and nested adapters receive
 * whatever callback is set at the moment a row is bound, so setCallback should come before
 * binding.
 */
package com.evlanix.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

public class HomeCollectionAdapter extends RecyclerView.Adapter<HomeCollectionAdapter.CollectionHolder> {

    private Context context;
    private HomeCollection collection;
    /**
     * May be null; every click handler checks it before calling, so clicks are ignored until a
     * callback is set.
     */
    private HomeCollectionAdapterCallback callback;
    /**
     * One instance is shared by every row this adapter binds, and each bind routine that uses it
     * overwrites its margins before attaching it to the row.
     */
    private LinearLayout.LayoutParams layoutParams;
    private int dp_8 = 0;
    int width, height;

    /**
     * The context must be an Activity, because it is cast to one to read the display metrics; any
     * other Context throws ClassCastException here.
     */
    public HomeCollectionAdapter(Context context, HomeCollection collection) {
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.collection = collection;
        this.context = context;
        // Eight density-independent pixels converted to pixels, reused as margin and padding. At a
        // density of 3 this is 24.
        dp_8 = DisplayUtils.dpToPixel(8, context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        // Screen width in pixels, read once, from which every image height below is derived. A
        // later rotation is not reflected in this adapter instance.
        width = displaymetrics.widthPixels;
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller must call a
     * notify method for the list to redraw.
     */
    public void updateCollection(HomeCollection collection) {
        this.collection = collection;
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The three single-banner types share one layout and both grid types share the titled
        // two-column layout. Any other id, including 0 for unknown types and the unmapped
        // more-menu id, gets an empty plain View whose holder fields all stay null.
        View v;
        if (viewType == ViewType.SINGLE_BANNER_WITH_MARGIN.id ||
                viewType == ViewType.SINGLE_BANNER_WITHOUT_MARGIN.id ||
                viewType == ViewType.SINGLE_SMALL_BANNER_WITH_MARGIN.id) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_single_banner, parent, false);
        } else if (viewType == ViewType.ICON_MENU.id) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_icon_menu, parent, false);
        } else if (viewType == ViewType.MULTIPLE_BANNER_GRID.id ||
                viewType == ViewType.MULTIPLE_BRAND_GRID.id) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_2item_grid_with_title, parent, false);
        } else if (viewType == ViewType.MULTIPLE_BANNER_VERT.id) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_mutiple_banner_vertical, parent, false);
        } else if (viewType == ViewType.MULTIPLE_BANNER_HORIZ.id) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_home_type_mutiple_banner_horizontal, parent, false);
        } else {
            v = new View(parent.getContext());
        }
        CollectionHolder collectionHolder = new CollectionHolder(v);
        return collectionHolder;
    }

    @Override
    public void onBindViewHolder(CollectionHolder holder, int position) {
        // The item is read from the current collection, so it must match the list that produced
        // the item count.
        final HomeCollection.Item item = collection.getCollections().get(position);
        // View type is recomputed for each branch. Ids 0 and 9 match no branch, so their
        // placeholder views are left unbound.
        if (getItemViewType(position) == ViewType.SINGLE_BANNER_WITH_MARGIN.id) {
            inflate_SINGLE_BANNER_WITH_MARGIN(item, holder);
        } else if (getItemViewType(position) == ViewType.ICON_MENU.id) {
            inflate_ICON_MENU(item, holder);
        } else if (getItemViewType(position) == ViewType.SINGLE_BANNER_WITHOUT_MARGIN.id) {
            inflate_SINGLE_BANNER_WITHOUT_MARGIN(item, holder);
        } else if (getItemViewType(position) == ViewType.SINGLE_SMALL_BANNER_WITH_MARGIN.id) {
            inflate_SINGLE_SMALL_BANNER_WITH_MARGIN(item, holder);
        } else if (getItemViewType(position) == ViewType.MULTIPLE_BANNER_GRID.id) {
            inflate_MULTIPLE_BANNER_GRID(item, holder);
        } else if (getItemViewType(position) == ViewType.MULTIPLE_BANNER_VERT.id) {
            inflate_MULTIPLE_BANNER_VERT(item, holder);
        } else if (getItemViewType(position) == ViewType.MULTIPLE_BANNER_HORIZ.id) {
            inflate_MULTIPLE_BANNER_HORIZ(item, holder);
        } else if (getItemViewType(position) == ViewType.MULTIPLE_BRAND_GRID.id) {
            inflate_MULTIPLE_BRAND_GRID(item, holder);
        }
    }

    private void inflate_SINGLE_BANNER_WITH_MARGIN(final HomeCollection.Item item, CollectionHolder holder) {
        layoutParams.setMargins(dp_8, dp_8, dp_8, dp_8);
        holder.itemView.setLayoutParams(layoutParams);
        // The height is half the width left after the left and right margins. For example, a width
        // of 1080 with margins of 24 gives (1080 - 48) / 2 = 516.
        holder.img.getLayoutParams().height = ((width - dp_8 * 2) / 2);
        Picasso.with(context).load(item.getImage_url()).into(holder.img);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.clicked(item);
                }
            }
        });
    }

    private void inflate_ICON_MENU(final HomeCollection.Item item, CollectionHolder holder) {
        layoutParams.setMargins(0, dp_8, 0, dp_8);
        holder.itemView.setLayoutParams(layoutParams);
        // Five icons sit across the row, so each is a fifth of the screen width: 1080 gives 216.
        // The padding then shrinks the drawn image inside that square.
        holder.img1.getLayoutParams().height = (width / 5);
        holder.img1.setPadding(dp_8, dp_8, dp_8, dp_8);
        holder.img2.getLayoutParams().height = (width / 5);
        holder.img2.setPadding(dp_8, dp_8, dp_8, dp_8);
        holder.img3.getLayoutParams().height = (width / 5);
        holder.img3.setPadding(dp_8, dp_8, dp_8, dp_8);
        holder.img4.getLayoutParams().height = (width / 5);
        holder.img4.setPadding(dp_8, dp_8, dp_8, dp_8);
        holder.img5.getLayoutParams().height = (width / 5);
        holder.img5.setPadding(dp_8, dp_8, dp_8, dp_8);
        // Images, titles and listeners are bound only when there are at least four sub-items.
        // Only the first four are shown.
        if (item.getItems().size() >= 4) {
            Picasso.with(context).load(item.getItems().get(0).getImage_url()).into(holder.img1);
            Picasso.with(context).load(item.getItems().get(1).getImage_url()).into(holder.img2);
            Picasso.with(context).load(item.getItems().get(2).getImage_url()).into(holder.img3);
            Picasso.with(context).load(item.getItems().get(3).getImage_url()).into(holder.img4);
            // The fifth slot always shows a fixed local drawable with the label "More". Its click
            // hands the whole sub-item list to callback.more, so sub-items after the fourth are
            // reachable only through it.
            Picasso.with(context).load(R.drawable.filter_icon_colored).into(holder.img5);

            holder.title1.setText(item.getItems().get(0).getTitle());
            holder.title2.setText(item.getItems().get(1).getTitle());
            holder.title3.setText(item.getItems().get(2).getTitle());
            holder.title4.setText(item.getItems().get(3).getTitle());
            holder.title5.setText("More");

            // The sub-item is looked up when the click happens, not when the row is bound, so the
            // list's state at click time decides what is passed.
            holder.img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.clicked(item.getItems().get(0));
                    }
                }
            });
            holder.img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.clicked(item.getItems().get(1));
                    }
                }
            });
            holder.img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.clicked(item.getItems().get(2));
                    }
                }
            });
            holder.img4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.clicked(item.getItems().get(3));
                    }
                }
            });
            holder.img5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.more(item.getItems());
                    }
                }
            });
        }
    }

    private void inflate_SINGLE_BANNER_WITHOUT_MARGIN(final HomeCollection.Item item, CollectionHolder holder) {
        layoutParams.setMargins(0, dp_8, 0, dp_8);
        holder.itemView.setLayoutParams(layoutParams);
        // With no side margins, the image spans the full width and is half as tall: 1080 gives
        // 540.
        holder.img.getLayoutParams().height = (width / 2);
        Picasso.with(context).load(item.getImage_url()).into(holder.img);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.clicked(item);
                }
            }
        });
    }

    private void inflate_SINGLE_SMALL_BANNER_WITH_MARGIN(final HomeCollection.Item item, CollectionHolder holder) {
        layoutParams.setMargins(dp_8, dp_8, dp_8, dp_8);
        holder.itemView.setLayoutParams(layoutParams);
        // Adds a rounded border background. The height is a sixth of the width inside the margins:
        // (1080 - 48) / 6 = 172.
        holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_border));
        holder.img.getLayoutParams().height = ((width - dp_8 * 2) / 6);
        Picasso.with(context).load(item.getImage_url()).into(holder.img);
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.clicked(item);
                }
            }
        });
    }

    private void inflate_MULTIPLE_BANNER_GRID(HomeCollection.Item item, CollectionHolder holder) {
        holder.title.setText(item.getTitle());
        // A new inner adapter and two-column grid manager are built on every bind. The callback is
        // passed at its current value, so a later setCallback does not reach adapters that are
        // already bound.
        HomeCollectionInnerAdapter innerAdapter = new HomeCollectionInnerAdapter(context, item.getItems(), ViewType.MULTIPLE_BANNER_GRID);
        innerAdapter.setCallback(callback);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        holder.recycler.setLayoutManager(gridLayoutManager);
        holder.recycler.setAdapter(innerAdapter);
    }

    private void inflate_MULTIPLE_BANNER_VERT(final HomeCollection.Item item, CollectionHolder holder) {
        // This section shows no header. Its sub-items are stacked vertically inside the row by a
        // default vertical LinearLayoutManager.
        holder.title.setVisibility(View.GONE);
        HomeCollectionInnerAdapter innerAdapter = new HomeCollectionInnerAdapter(context, item.getItems(), ViewType.MULTIPLE_BANNER_VERT);
        innerAdapter.setCallback(callback);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        holder.recycler.setLayoutManager(linearLayoutManager);
        holder.recycler.setAdapter(innerAdapter);
    }

    private void inflate_MULTIPLE_BANNER_HORIZ(final HomeCollection.Item item, CollectionHolder holder) {
        // Only vertical margins are applied, and the sub-items scroll sideways in a horizontal,
        // non-reversed list under the title and description.
        layoutParams.setMargins(0, dp_8, 0, dp_8);
        holder.itemView.setLayoutParams(layoutParams);
        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getDescription());
        HomeCollectionInnerAdapter innerAdapter = new HomeCollectionInnerAdapter(context, item.getItems(), ViewType.MULTIPLE_BANNER_HORIZ);
        innerAdapter.setCallback(callback);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.recycler.setLayoutManager(linearLayoutManager);
        holder.recycler.setAdapter(innerAdapter);
    }

    private void inflate_MULTIPLE_BRAND_GRID(HomeCollection.Item item, CollectionHolder holder) {
        holder.title.setText(item.getTitle());
        // Same two-column nesting as the banner grid. Only the ViewType passed to the inner
        // adapter differs, and that adapter decides how brand cells look.
        HomeCollectionInnerAdapter innerAdapter = new HomeCollectionInnerAdapter(context, item.getItems(), ViewType.MULTIPLE_BRAND_GRID);
        innerAdapter.setCallback(callback);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        holder.recycler.setLayoutManager(gridLayoutManager);
        holder.recycler.setAdapter(innerAdapter);
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type string is compared with each ViewType's string in declaration order, and
        // the first match gives the id. No match returns 0, which no constant uses.
        // "more_menu_icons" is never tested, so it also yields 0. A null type throws
        // NullPointerException because equals is called on it.
        return collection.getCollections().get(position).getType().equals(ViewType.SINGLE_BANNER_WITH_MARGIN.type) ? ViewType.SINGLE_BANNER_WITH_MARGIN.id :
                (collection.getCollections().get(position).getType().equals(ViewType.ICON_MENU.type) ? ViewType.ICON_MENU.id :
                        (collection.getCollections().get(position).getType().equals(ViewType.SINGLE_BANNER_WITHOUT_MARGIN.type) ? ViewType.SINGLE_BANNER_WITHOUT_MARGIN.id :
                                (collection.getCollections().get(position).getType().equals(ViewType.SINGLE_SMALL_BANNER_WITH_MARGIN.type) ? ViewType.SINGLE_SMALL_BANNER_WITH_MARGIN.id :
                                        (collection.getCollections().get(position).getType().equals(ViewType.MULTIPLE_BANNER_GRID.type) ? ViewType.MULTIPLE_BANNER_GRID.id :
                                                (collection.getCollections().get(position).getType().equals(ViewType.MULTIPLE_BANNER_VERT.type) ? ViewType.MULTIPLE_BANNER_VERT.id :
                                                        (collection.getCollections().get(position).getType().equals(ViewType.MULTIPLE_BANNER_HORIZ.type) ? ViewType.MULTIPLE_BANNER_HORIZ.id :
                                                                (collection.getCollections().get(position).getType().equals(ViewType.MULTIPLE_BRAND_GRID.type) ? ViewType.MULTIPLE_BRAND_GRID.id : 0
                                                                )))))));

    }

    @Override
    public int getItemCount() {
        // A null collection counts as zero rows, so the bind and view-type methods, which assume a
        // collection, are never reached.
        return collection != null ? collection.getCollections().size() : 0;
    }

    /**
     * id is the RecyclerView view-type number and type is the string matched against each
     * section's getType(). Ids must stay distinct and non-zero, because 0 marks an unknown type.
     */
    public enum ViewType {
        SINGLE_BANNER_WITH_MARGIN(1, "single_banner_with_margin"),
        ICON_MENU(2, "icon_menu"),
        SINGLE_BANNER_WITHOUT_MARGIN(3, "single_banner_without_margin"),
        SINGLE_SMALL_BANNER_WITH_MARGIN(4, "single_small_banner_with_margin"),
        MULTIPLE_BANNER_GRID(5, "multiple_banner_grid"),
        MULTIPLE_BANNER_VERT(6, "multiple_banner_vertical"),
        MULTIPLE_BANNER_HORIZ(7, "multiple_banner_horizontal"),
        MULTIPLE_BRAND_GRID(8, "multiple_brand_grid"),
        MORE_MENU_ICONS(9, "more_menu_icons"),
        ;

        public int id;
        public String type;

        ViewType(int id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    /**
     * Looks up every child id any section layout might have, whatever layout was actually
     * inflated. findViewById returns null for ids the layout lacks, so each bind routine must
     * touch only the views its own layout provides.
     */
    public static class CollectionHolder extends RecyclerView.ViewHolder {
        ImageView img;
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;
        ImageView img5;
        TextView title;
        TextView title1;
        TextView title2;
        TextView title3;
        TextView title4;
        TextView title5;
        TextView desc;
        RecyclerView recycler;

        public CollectionHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            img1 = (ImageView) itemView.findViewById(R.id.img1);
            img2 = (ImageView) itemView.findViewById(R.id.img2);
            img3 = (ImageView) itemView.findViewById(R.id.img3);
            img4 = (ImageView) itemView.findViewById(R.id.img4);
            img5 = (ImageView) itemView.findViewById(R.id.img5);
            title = (TextView) itemView.findViewById(R.id.tvtitle);
            title1 = (TextView) itemView.findViewById(R.id.title1);
            title2 = (TextView) itemView.findViewById(R.id.title2);
            title3 = (TextView) itemView.findViewById(R.id.title3);
            title4 = (TextView) itemView.findViewById(R.id.title4);
            title5 = (TextView) itemView.findViewById(R.id.title5);
            desc = (TextView) itemView.findViewById(R.id.tvdesc);
            recycler = (RecyclerView) itemView.findViewById(R.id.recycler);
        }
    }

    public void setCallback(HomeCollectionAdapterCallback callback) {
        this.callback = callback;
    }

    /**
     * clicked receives a single section or sub-item and is also handed to the inner adapters. more
     * receives the icon menu's full sub-item list from its "More" slot.
     */
    public interface HomeCollectionAdapterCallback {
        void clicked(HomeCollection.Item item);

        void more(List<HomeCollection.Item> items);
    }
}
