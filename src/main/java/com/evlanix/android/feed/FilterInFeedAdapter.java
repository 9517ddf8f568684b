/*
 * Shows up to ten values of one filter as a horizontal row inside the feed. Each cell shows a
 * value's label and keeps its id as the view tag. Tapping a cell marks that value and the filter
 * as selected and sets the filter count to 1. It then passes the CallBack a map from the filter
 * name to a one-element list holding the tapped id. setCallBack has to be called before the first
 * tap, because onClick uses callBack directly.
 */
package com.evlanix.android.feed;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.model.ProductList;

import java.util.ArrayList;
import java.util.List;

@Instrumented
class FilterInFeedAdapter extends RecyclerView.Adapter {
    CallBack callBack;
    private ProductList.FilterNew filterNew;
    Context context;
    FilterInFeedAdapter(Context context, ProductList.FilterNew filterNew){
        this.context = context;
        this.filterNew = filterNew;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_horizontal_item,parent,false);
        return new FilterItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ProductList.FilterEachItem eachItem = filterNew.getFilterValues().get(position);
        ((FilterItemHolder )holder).textview.setText(eachItem.getLabel());
        ((FilterItemHolder )holder).view.setTag(eachItem.getId());
        // The listener is replaced on every bind, so a recycled cell always acts for its current
        // value.
        ViewInstrumentation.setOnClickListener(((FilterItemHolder )holder).view,
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayMap<String,List<String>> map = new ArrayMap<>();
                List< String > selectedList = new ArrayList<>();
                String tag = (String)v.getTag();
                selectedList.add(tag);
                // Every value whose id matches is marked. Values selected earlier are not cleared
                // here.
                for(final ProductList.FilterEachItem item : filterNew.getFilterValues()) {
                    if (item.getId().equals(tag))
                        item.setSelected(true);
                }
                filterNew.setSelected(true);
                filterNew.setCount(1);
                map.put(filterNew.getFilterName(), selectedList);
                callBack.applyFilterInFeed(map, filterNew);


            }
        });
    }

    @Override
    public int getItemCount() {
        // At most 10 filter values are offered in the feed
        return Math.min(10,filterNew.getFilterValues().size());
    }

    static class FilterItemHolder extends RecyclerView.ViewHolder {
        TextView textview;
        View view;
        FilterItemHolder(View itemView) {
            super(itemView);
            textview = (TextView) itemView.findViewById(R.id.horizontal_filter_text);
            view = itemView.findViewById(R.id.horizontal_filter_layout);
        }
    }

    public interface CallBack {
        void applyFilterInFeed(ArrayMap< String, List< String > > map,final ProductList.FilterNew eachFilter);
    }
}
