/*
 * Lists the values of one filter as checkbox rows. The whole filter uses one of three layouts: a
 * colour swatch for a filter named Color, a picture per row, or plain text. The picture layout is
 * used only when the show_filter_images_app config is "true" and at least one value has an image.
 * imagePresent computes this and stores it on the filter in the constructor and in updateData. A
 * tap toggles the value's selected flag, tells the FilterItemClickCallBack and rebinds every row.
 * The row count is capped at brand_count.
 */
package com.evlanix.android.feed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.model.ProductList;
import especial.core.util.StringUtils;

import java.util.Arrays;

@Instrumented
public class FilterItemsAdapter extends RecyclerView.Adapter<FilterItemsAdapter.FilterItemHolder> {
    /**
     * These are view types returned by getItemViewType. The bind switch below matches the literals
     * 0 and 1, which equal WITH_IMAGE and COLOR.
     */
    private final int WITH_IMAGE = 0;
    private final int COLOR = 1;
    private final int WITHOUT_IMAGE = 2;

    private ProductList.FilterNew filtersData;
    private Activity context;
    private FilterItemClickCallBack callBack;
    private FilterSearchCallBack searchCallBack;
    private int brand_count = 30;

    FilterItemsAdapter(Activity context, ProductList.FilterNew filtersData, int brand_count){
        this.context = context;
        this.filtersData = filtersData;
        this.brand_count = brand_count;
        // This must run before the first getItemViewType call, because that method reads
        // isImagePresent.
        imagePresent(this.filtersData);
    }

    @Override
    public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == WITH_IMAGE)
            return new FilterItemHolder(LayoutInflater.from(context).inflate(R.layout.filter_item_view_with_image, parent, false));
         else if (viewType == COLOR)
            return new FilterItemHolder(LayoutInflater.from(context).inflate(R.layout.filter_item_view_color, parent, false));
        else
        return new FilterItemHolder(LayoutInflater.from(context).inflate(R.layout.filter_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterItemHolder holder, int position) {
        final ProductList.FilterEachItem eachItem = filtersData.getFilterValues().get(position);

        holder.itemName.setText(eachItem.getLabel());
        // The typeface is loaded from assets on every bind.
        holder.itemName.setTypeface(Typeface.createFromAsset(holder.itemName.getContext().getAssets(), "Titillium.otf"));
        holder.itemCheck.setChecked(eachItem.isSelected());

        ViewInstrumentation.setOnClickListener(holder.itemView,
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the flag flips, so anything reading eachItem during the
                // callback sees the old state.
                if (eachItem.isSelected()){
                    if (callBack != null)
                    callBack.filterItemUnSelected(filtersData.getFilterName(), eachItem.getId());
                    eachItem.setSelected(false);
                    holder.itemCheck.setChecked(false);
                } else {
                    if (callBack != null)
                    callBack.filterItemSelected(filtersData.getFilterName(), eachItem.getId());
                    eachItem.setSelected(true);
                    holder.itemCheck.setChecked(true);
                }

                // Rebinding every row also calls searchCallBack.searched once for each row that is
                // bound again.
                notifyDataSetChanged();
            }
        });

        // WITHOUT_IMAGE has no case, so plain rows get no image or colour.
        switch (getItemViewType(position)) {
            case 0:
                ImageUtil.loadImage(holder.itemImage, eachItem.getImage() );
                break;
            case 1:
                holder.itemName.setTextColor(Color.WHITE);
                if(isValidHexString(eachItem.getHexstring())) {
                    // A label of "white", in any case, gets the bordered drawable instead of a
                    // white fill.
                    if (eachItem.getLabel().equalsIgnoreCase("white"))
                        holder.itemImage.setBackgroundResource(R.drawable.round_trans_blac_border);
                    else {
                        // Example: "#FF0000" (7 characters) fills red. "#FFF" passes the 4-to-9
                        // length check, but parseColor throws on it, so the catch gives the
                        // bordered swatch and black text.
                        try {
                            holder.itemImage.setBackgroundColor(Color.parseColor(eachItem.getHexstring()));
                        } catch (IllegalArgumentException e) {
                            holder.itemImage.setBackgroundResource(R.drawable.round_trans_blac_border);
                            holder.itemName.setTextColor(Color.BLACK);
                        }
                    }
                }
                else {
                    holder.itemImage.setBackgroundResource(R.drawable.round_trans_blac_border);
                    holder.itemName.setTextColor(Color.BLACK);
                }
                // The config list is matched exactly and case-sensitively. A match overrides the
                // white text set above; with the default list, "White" gets black text but "white"
                // does not.
                if (eachItem.getLabel()!=null && Arrays.asList(AppConfig.getInstance().get("light_colors_filters", "White,Yellow,Beige,Gold,Pink,Silver").split(",")).contains(eachItem.getLabel())){
                    holder.itemName.setTextColor(Color.BLACK);
                }
                break;
        }

        // This is called on every bind, not once per list.
        if (searchCallBack!=null)
            searchCallBack.searched();
    }

    @Override
    public int getItemCount() {
        // Example: 45 values with brand_count 30 give 30 rows. A null filter gives 0 rows.
        int count=0;
        if(filtersData != null) {
            count = filtersData.getFilterValues().size();
            if (count > brand_count)
                count = brand_count;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A filter named Color, in any case, always uses the swatch layout, whatever its image
        // flag says.
        if(filtersData.getFilterName().equalsIgnoreCase("Color"))
            return COLOR;
        else
            return filtersData.isImagePresent()?WITH_IMAGE:WITHOUT_IMAGE;
    }

    public void setCallBack(FilterItemClickCallBack callback) {
        this.callBack = callback;
    }

    public void setSearchCallBack(FilterSearchCallBack searchCallBack) {
        this.searchCallBack = searchCallBack;
    }

    private void imagePresent(ProductList.FilterNew filterNew) {

        boolean imagepresent = false;
        if (AppConfig.getInstance().get("show_filter_images_app", "false").equals("true")){
            // The loop stops at the first value that has a non-null image.
            for (int i = 0; i< filterNew.getFilterValues().size(); i++) {
                if (filterNew.getFilterValues().get(i).getImage() != null) {
                    imagepresent = true;
                    break;
                }
            }
        }

        filterNew.setImagePresent(imagepresent);
    }

    /**
     * This only swaps the data and recomputes the image flag. The rows change only after the
     * caller notifies the adapter.
     */
    public void updateData(ProductList.FilterNew filtersDat) {
        this.filtersData = filtersDat;
        imagePresent(this.filtersData);
    }

    public boolean isValidHexString(String hexString) {
        // A null or empty string fails. Otherwise the length must be between 4 and 9 inclusive.
        return !StringUtils.isEmpty(hexString) && hexString.length() <= 9 && hexString.length() >= 4;

    }

    static class FilterItemHolder extends RecyclerView.ViewHolder {
        TextView itemName;
        CheckBox itemCheck;
        ImageViewFresco itemImage;
        View searchView;
        EditText searchEdit;
        public FilterItemHolder(View itemView) {
            super(itemView);

            itemName = (TextView) itemView.findViewById(R.id.filter_item_text);
            itemCheck = (CheckBox) itemView.findViewById(R.id.filter_item_check);
            itemImage = (ImageViewFresco) itemView.findViewById(R.id.filter_item_image);
            // searchView and searchEdit come from the ll_my_profile and textToSearch ids, and are
            // null in layouts without them.
            searchView = itemView.findViewById(R.id.ll_my_profile);
            searchEdit = (EditText)itemView.findViewById(R.id.textToSearch);

        }
    }

    public interface FilterItemClickCallBack{
        void filterItemSelected(String filterName, String value);
        void filterItemUnSelected(String filterName, String value);
    }

    public interface FilterSearchCallBack {
        void searched();
    }
}
