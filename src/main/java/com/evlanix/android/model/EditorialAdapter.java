/*
 * Shows a list of editorial rows, each holding one to four tappable images, and picks a layout for
 * each row from the item's image count. getItemViewType maps each EditorialItem's number to a view
 * type. onCreateViewHolder then inflates the matching layout into one of four holder classes, and
 * onBindViewHolder hands off to the bind method for the same count. Every bind method loads each
 * image slot and attaches a click listener that logs an analytics event, records the editorial
 * link as the source, and opens that link in the hosting HomeActivity. The list passed to the
 * constructor is read on every count, type and bind call.
 */
package com.evlanix.android.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.UrlUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.List;

/**
 * The view type value equals the number of image slots in the row, so a type of 3 means three
 * images, three links and the three-slot layout.
 */
@Instrumented
public class EditorialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the reference the caller passed. A null list shows as an empty adapter through
     * getItemCount, and every other method assumes the list is non-null and indexed by adapter
     * position.
     */
    private List<EditorialItem> EditorialItemList;
    /**
     * Used only when a tile is clicked, where it is cast to HomeActivity. The adapter must
     * therefore be built with that activity, or clicks throw ClassCastException.
     */
    private Context mContext;
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder. They must stay distinct and match the layouts chosen for them.
     */
    public static int THREEITEM = 3;
    public static int TWOITEM = 2;
    public static int ONEITEM = 1;
    public static int FOURITEM = 4;

    public EditorialAdapter(Context context, List<EditorialItem> EditorialItemList) {
        this.EditorialItemList = EditorialItemList;
        mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Any type other than the four handled here gets an empty placeholder view.
        RecyclerView.ViewHolder holder = null;
        // The type passed in is whatever getItemViewType returned for the position, so each branch
        // here pairs with the same branch in onBindViewHolder.
        if(type == TWOITEM){
            holder = onCreateTwoViewHolder(viewGroup);
        }else if(type == THREEITEM){
            holder = onCreateThreeViewHolder(viewGroup);
        }else if(type == FOURITEM){
            holder = onCreateFourViewHolder(viewGroup);
        }else if(type == ONEITEM){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_editorial_items1, null);
            holder = new CustomOneViewHolder(view);
        }else{
            // This works only because onBindViewHolder has no branch for type -1, so this holder's
            // image1 is never touched.
            holder = new CustomOneViewHolder(new View(viewGroup.getContext()));
        }
        return holder;
    }

    /**
     * The layout must contain editorial_2_1 and editorial_2_2 for CustomTwoViewHolder to find its
     * images; the three and four helpers below follow the same rule with their own ids.
     */
    public EditorialAdapter.CustomTwoViewHolder onCreateTwoViewHolder(ViewGroup viewGroup){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_editorial_items2, null);
        return new EditorialAdapter.CustomTwoViewHolder(view);
    }

    public EditorialAdapter.CustomThreeViewHolder onCreateThreeViewHolder(ViewGroup viewGroup){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_editorial_items3, null);
        return new EditorialAdapter.CustomThreeViewHolder(view);
    }

    public EditorialAdapter.CustomFourViewHolder onCreateFourViewHolder(ViewGroup viewGroup){
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_editorial_items4, null);
        return new EditorialAdapter.CustomFourViewHolder(view);
    }


    /**
     * Re-reads the item and its type for the position, then casts the holder to the class created
     * for that type. A row with an unmatched number gets no binding and stays blank.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holeder, int position) {
        // Fetched once and shared by whichever bind branch runs.
        final EditorialItem EditorialItems = EditorialItemList.get(position);
        if(getItemViewType(position) == TWOITEM) {
            onBindTwoViewHolder((CustomTwoViewHolder) holeder, EditorialItems);
        }else if(getItemViewType(position) == THREEITEM) {
            onBindThreeViewHolder((CustomThreeViewHolder)holeder, EditorialItems);
        }else if(getItemViewType(position) == FOURITEM) {
            onBindFourViewHolder((CustomFourViewHolder)holeder, EditorialItems);
        }else if(getItemViewType(position) == ONEITEM) {
            onBindOneViewHolder((CustomOneViewHolder)holeder, EditorialItems);
        }
    }


    /**
     * Each bind sets a fresh listener that replaces the one from the holder's previous row, so a
     * recycled view always opens the link of the item now shown.
     */
    public void onBindOneViewHolder(CustomOneViewHolder holder, EditorialItem item){
        ImageUtil.loadQuizImage(holder.image1, item.getImage1());
        // Captured as a final local so the listener keeps this row's link even after the holder is
        // rebound. The same pattern repeats for every slot below.
        final String url1 = item.getLink1();
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click path is the same for every slot: log EDITORIAL_EVENTS with the page
                // name and clicked URL, set the product-page and feed sources, then call openUrl.
                // All three analytics calls happen before navigation starts.
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url1);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                // For a link value L, both sources become "Editorial : " followed by L; a null
                // link gives "Editorial : null" through string concatenation.
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url1);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url1);
                UrlUtil.openUrl(url1, (HomeActivity) mContext);
            }
        });
    }


    /**
     * Four-image rows read all four image and link pairs of the item. Each slot's listener is
     * independent, so a tap on image3 reports and opens only link3.
     */
    public void onBindFourViewHolder(CustomFourViewHolder holder, EditorialItem item){
        ImageUtil.loadQuizImage(holder.image1, item.getImage1());
        final String url1 = item.getLink1();
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url1);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url1);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url1);
                UrlUtil.openUrl(url1, (HomeActivity) mContext);
            }
        });

        ImageUtil.loadQuizImage(holder.image2, item.getImage2());
        final String url2 = item.getLink2();
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url2);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url2);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url2);
                UrlUtil.openUrl(url2, (HomeActivity) mContext);
            }
        });

        ImageUtil.loadQuizImage(holder.image3, item.getImage3());
        final String url3 = item.getLink3();
        holder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url3);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url3);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url3);
                UrlUtil.openUrl(url3, (HomeActivity) mContext);
            }
        });

        ImageUtil.loadQuizImage(holder.image4, item.getImage4());
        final String url4 = item.getLink4();
        holder.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url4);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url4);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url4);
                UrlUtil.openUrl(url4, (HomeActivity) mContext);
            }
        });
    }

    /**
     * Three-image rows read only the first three image and link pairs; any fourth pair on the item
     * is ignored.
     */
    public void onBindThreeViewHolder(CustomThreeViewHolder holder, EditorialItem item){
        ImageUtil.loadQuizImage(holder.image1, item.getImage1());
        final String url1 = item.getLink1();
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url1);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url1);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url1);
                UrlUtil.openUrl(url1, (HomeActivity) mContext);
            }
        });

        ImageUtil.loadQuizImage(holder.image2, item.getImage2());
        final String url2 = item.getLink2();
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url2);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url2);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url2);
                UrlUtil.openUrl(url2, (HomeActivity) mContext);
            }
        });

        ImageUtil.loadQuizImage(holder.image3, item.getImage3());
        final String url3 = item.getLink3();
        holder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url3);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url3);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url3);
                UrlUtil.openUrl(url3, (HomeActivity) mContext);
            }
        });
    }

    /**
     * Two-image rows use the first two pairs, and one-image rows use only the first.
     */
    public void onBindTwoViewHolder(CustomTwoViewHolder holder, EditorialItem item){
        ImageUtil.loadQuizImage(holder.image1, item.getImage1());
        final String url1 = item.getLink1();
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url1);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url1);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url1);
                UrlUtil.openUrl(url1, (HomeActivity) mContext);
            }
        });

        ImageUtil.loadQuizImage(holder.image2, item.getImage2());
        final String url2 = item.getLink2();
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page", "Editorial");
                map.put("url", url2);
                CommonAnalyticsUtil.getInstance().trackEvent("EDITORIAL_EVENTS", map);
                CommonAnalyticsUtil.getInstance().setSourceofPDP("Editorial : " + url2);
                CommonAnalyticsUtil.getInstance().setFeedSource("Editorial : " + url2);
                UrlUtil.openUrl(url2, (HomeActivity) mContext);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows. RecyclerView then never calls getItemViewType or
        // onBindViewHolder, both of which index the list without a null check.
        return (null != EditorialItemList ? EditorialItemList.size() : 0);
    }

    /**
     * Looks up the two image views once, when the holder is created, so each later bind reuses
     * them without searching the layout again.
     */
    public class CustomTwoViewHolder extends RecyclerView.ViewHolder{
        protected int type;
        protected ImageViewFresco image1;
        protected ImageViewFresco image2;

        public CustomTwoViewHolder(View view){
            super(view);

            image1  =  (ImageViewFresco) view.findViewById(R.id.editorial_2_1);
            image2  =  (ImageViewFresco) view.findViewById(R.id.editorial_2_2);
        }
    }

    /**
     * Same lookup for the three-slot layout, using the editorial_3_* ids.
     */
    public class CustomThreeViewHolder extends RecyclerView.ViewHolder{
        protected int type;
        protected ImageViewFresco image1;
        protected ImageViewFresco image2;
        protected ImageViewFresco image3;

        public CustomThreeViewHolder(View view){
            super(view);

            image1  =  (ImageViewFresco) view.findViewById(R.id.editorial_3_1);
            image2  =  (ImageViewFresco) view.findViewById(R.id.editorial_3_2);
            image3  =  (ImageViewFresco) view.findViewById(R.id.editorial_3_3);
        }
    }

    /**
     * Looks up its images by the ids editorial_4_1 to editorial_4_4. An id missing from the layout
     * would leave that field null, and binding that slot would then throw.
     */
    public class CustomFourViewHolder extends RecyclerView.ViewHolder{
        protected int type;
        protected ImageViewFresco image1;
        protected ImageViewFresco image2;
        protected ImageViewFresco image3;
        protected ImageViewFresco image4;

        public CustomFourViewHolder(View view){
            super(view);

            image1  =  (ImageViewFresco) view.findViewById(R.id.editorial_4_1);
            image2  =  (ImageViewFresco) view.findViewById(R.id.editorial_4_2);
            image3  =  (ImageViewFresco) view.findViewById(R.id.editorial_4_3);
            image4  =  (ImageViewFresco) view.findViewById(R.id.editorial_4_4);
        }
    }

    /**
     * Also built for the placeholder view of unknown types. There the bare View has no child with
     * this id, so image1 ends up null.
     */
    public class CustomOneViewHolder extends RecyclerView.ViewHolder{
        protected int type;
        protected ImageViewFresco image1;

        public CustomOneViewHolder(View view){
            super(view);

            image1  =  (ImageViewFresco) view.findViewById(R.id.editorial_1_1);
        }
    }

    /**
     * Types by getNumber: 1, 2, 3 and 4 map to ONEITEM, TWOITEM, THREEITEM and FOURITEM. Any other
     * number, such as 0 or 5, yields -1, which gets the placeholder holder and no binding.
     */
    @Override
    public int getItemViewType(int position) {

        EditorialItem item = EditorialItemList.get(position);

        return item.getNumber() == 2 ?
                TWOITEM :
                (item.getNumber() == 3 ?
                        THREEITEM :
                        (item.getNumber() == 1 ?
                            ONEITEM :
                            (item.getNumber() == 4 ?
                                FOURITEM : -1))) ;
    }
}
