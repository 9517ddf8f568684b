/*
 * Lists sort options under a fixed header row in a RecyclerView and lets the user pick one.
 * Adapter position 0 is the "SORT" title, and each position p from 1 on shows list item p − 1, so
 * the row count is the list size plus one. The selection lives in each item's selected flag. A
 * click clears all flags, sets the clicked one, redraws, then reports the item index through the
 * optional callback. When built with a DataLoadingSubject, the adapter registers itself as a
 * listener and redraws when loading starts or finishes successfully.
 */
package com.evlanix.android.feed;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.data.DataLoadingSubject;
import com.newrelic.agent.android.instrumentation.Instrumented;

import especial.core.model.ProductList;

import java.util.List;

@Instrumented
public class SortItemsAdapter extends RecyclerView.Adapter<SortItemsAdapter.SortViewHolder> implements DataLoadingSubject.DataLoadingCallbacks{

    private final int HEADER = 1;
    List<ProductList.SortEachItem> sortEachItemList;
    DataLoadingSubject dataLoadingSubject;
    Activity context;

    /**
     * Starts true and becomes false on the first bind that finds any item selected. Nothing here
     * sets it back, so the default highlight applies only until an option has been selected.
     */
    private boolean defaultChecked = true;
    SortItemsAdapter.SortItemCallBack callBack;

    SortItemsAdapter(Activity context, List<ProductList.SortEachItem> sortItems, DataLoadingSubject dataLoadingSubject) {
        this.context = context;
        this.dataLoadingSubject = dataLoadingSubject;
        // After registration, load events reach dataStartedLoading and dataFinishedLoading below,
        // which redraw the rows.
        dataLoadingSubject.registerCallback(this);
        sortEachItemList = sortItems;

    }

    /**
     * This form leaves the list null, so getItemCount returns 0 and no rows, not even the header,
     * are bound.
     */
    SortItemsAdapter(Activity context){
        this.context = context;
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.sort_item_layout, parent, false);
        return new SortViewHolder(view);

    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, final int position) {
        holder.sortText.setTypeface(Typeface.createFromAsset(holder.sortText.getContext().getAssets(), "Titillium.otf"));
        if (position == 0){
            holder.sortText.setText("SORT");
        } else {
                // The header takes position 0, so the index is shifted by one. With three options,
                // position 2 binds item index 1.
                final ProductList.SortEachItem sortEachItem = sortEachItemList.get(position - 1);
                Log.d("TAG", "Values :" + sortEachItem.getValue());
                holder.sortText.setText(sortEachItem.getValue());
            // The whole list is scanned on every bind to learn whether any option is selected yet.
            for (ProductList.SortEachItem sortItem : sortEachItemList){
                if (sortItem.isSelected()){
                    defaultChecked = false;
                }
            }
            if(sortEachItemList.get(position - 1).isSelected()) {
                holder.sortText.setTextColor(context.getResources().getColor(R.color.material_tab_color));
            } else {
                holder.sortText.setTextColor(context.getResources().getColor(R.color.grey_for_text));
            }
            // While nothing has been chosen, the first real option at position 1 is highlighted as
            // the default even though its flag is false.
            if (defaultChecked && position == 1){
                holder.sortText.setTextColor(context.getResources().getColor(R.color.material_tab_color));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the click if the list shrank after this row was bound. For example,
                    // a row bound at position 4 with 3 items left gives 3 >= 3 and returns.
                    if (position - 1 >= sortEachItemList.size())
                        return;
                    for( ProductList.SortEachItem i : sortEachItemList) {
                        i.setSelected(false);
                    }
                    sortEachItemList.get(position - 1).setSelected(true);
                    // Redraws before reporting, so the colors change even when no callback is set.
                    notifyDataSetChanged();
                    if (callBack != null) {
                        callBack.selectId(position - 1);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot holds the header row, and a null list gives 0.
        return (sortEachItemList != null ? sortEachItemList.size()+1 : 0);
    }
    static class SortViewHolder extends RecyclerView.ViewHolder {

        TextView sortText;

        public SortViewHolder(View itemView) {
            super(itemView);
            sortText = (TextView) itemView.findViewById(R.id.sort_text);
        }
    }

    public void setCallBack(SortItemCallBack callBack) {
        this.callBack = callBack;
    }

    public interface SortItemCallBack {
        void selectId(int position);
    }

    @Override
    public void dataStartedLoading() {
        notifyDataSetChanged();
    }

    @Override
    public void dataFinishedLoading(boolean isSuccess, int offset) {
        if (isSuccess) {
            notifyDataSetChanged();
        }
    }
}
