/*
 * Shows a list of filter names in a RecyclerView, one row per filter, with the selected row drawn
 * on a different background. Each bind reads the filter's selected flag to pick the background,
 * and shows the filter's count only when it is positive. A click clears the flag on every filter
 * in the list, sets it on the clicked one, reports the index through the optional callback, then
 * redraws all rows so the backgrounds follow the new selection.
 */
package com.evlanix.android.feed;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.StringUtils;
import com.newrelic.agent.android.instrumentation.Instrumented;

import especial.core.model.ProductList;

import java.util.List;

@Instrumented
public class FilterNameAdapter extends RecyclerView.Adapter<FilterNameAdapter.FilterViewHolder> {

    private Activity context;
    /**
     * Held by reference, not copied, so selection flags set here are visible to whoever passed the
     * list in.
     */
    private List<ProductList.FilterNew> filterData;
    /**
     * Stays null until setCallBack is called; clicks still change the selection without it but
     * report nothing.
     */
    private FilterNameCallBack callBack;

    public FilterNameAdapter(Activity context, List<ProductList.FilterNew> idData) {
        this.context = context;
        this.filterData = idData;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.filter_name_view, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        // The background comes from the model's flag on every bind, so a recycled view never keeps
        // the previous row's background.
        if(filterData.get(position).isSelected()){
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.white_ripple));
        } else {
            holder.itemView.setBackground(context.getResources().getDrawable(R.drawable.filter_unselected));
        }
        holder.filterName.setText(StringUtils.capitalize(filterData.get(position).getFilterName()));
        holder.filterName.setTypeface(Typeface.createFromAsset(holder.filterName.getContext().getAssets(), "Titillium.otf"));
        holder.filterCount.setTypeface(Typeface.createFromAsset(holder.filterCount.getContext().getAssets(), "Titillium.otf"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured when the row was bound and the list may have shrunk
                // since. For example, a row bound at position 4 with the list now at 3 items hits
                // 4 >= 3 and returns.
                if (position >= getItemCount() || position < 0) {
                    return;
                }
                // Clearing every flag first leaves the clicked filter as the only selected one.
                for (ProductList.FilterNew i : filterData) {
                    i.setSelected(false);
                }
                filterData.get(position).setSelected(true);
                if ( callBack != null) {
                    callBack.itemNameClicked(position);
                }
                // A full refresh is used because the previously selected row is not tracked, so
                // only a redraw of all rows updates its background.
                notifyDataSetChanged();
            }
        });
        int count = filterData.get(position).getCount();
        // A zero or negative count hides the badge with GONE, so it takes no space.
        if (count > 0) {
            holder.filterCount.setVisibility(View.VISIBLE);
            holder.filterCount.setText( "" + count);
        } else {
            holder.filterCount.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called on it.
        return (filterData != null ? filterData.size() : 0);
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView filterName;
        TextView filterCount;

        public FilterViewHolder(View itemView) {
            super(itemView);
            filterName = (TextView) itemView.findViewById(R.id.filter_name_text);
            filterCount = (TextView) itemView.findViewById(R.id.filter_count_text);

        }
    }

    public void setCallBack(FilterNameCallBack callBack) {
        this.callBack = callBack;
    }
    public interface FilterNameCallBack{
        void  itemNameClicked(int position);
    }
}
