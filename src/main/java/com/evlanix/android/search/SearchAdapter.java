/*
 * Shows the terms of an AdvancedSearchSuggestion as a RecyclerView list. Each term becomes a label
 * row, a plain term row or, when maxCount is below 100, a recent-style term row that slides in.
 * Nothing shows until setData supplies a suggestion; until then the item count is zero. Tapping a
 * term row passes that term's label to the SearchItemCallBack registered through setCallBack.
 */
package com.evlanix.android.search;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evlanix.android.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import especial.core.model.AdvancedSearchSuggestion;
import especial.core.model.Term;

@Instrumented
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchHolder> {
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int TERM = 0;
    private static final int LABEL = 1;
    private static final int TERM2 = 2;

    private Context context;
    private AdvancedSearchSuggestion suggestionNew;
    private SearchItemCallBack callBack;
    /**
     * 100 is the default; any smaller value switches term rows to the TERM2 layout and turns on
     * the entry animation. For example, new SearchAdapter(ctx, 5) gives TERM2 rows that slide in.
     */
    private int maxCount =100;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public SearchAdapter(Context context) {
        this.context = context;
    }

    public SearchAdapter(Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case TERM:
                // The click listener is attached once per holder and reads the adapter position
                // only at click time, so a recycled holder reports the row it currently shows.
                final SearchHolder holder = new SearchHolder(LayoutInflater.from(context).inflate(R.layout.search_item_term, parent, false), "#ffffff");
                 holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is negative while the holder has no current position,
                        // and a null callback means no listener has been registered.
                        if(holder.getAdapterPosition() <= getItemCount() && holder.getAdapterPosition() >= 0 && callBack != null){
                             // The second argument is 1 for TERM rows and 0 for TERM2 rows (see
                             // the TERM2 listener).
                             callBack.searchTerm(suggestionNew.getResults().getTerms().get(holder.getAdapterPosition()).getLabel(), 1, "from recent/trending searches list");
                        }
                    }
                });
                return holder;
            case   LABEL:
                // Label rows get no click listener and keep the layout's own background.
                return new SearchHolder(LayoutInflater.from(context).inflate(R.layout.search_item_label, parent, false));
            case TERM2:
                final SearchHolder holder2 = new SearchHolder(LayoutInflater.from(context).inflate(R.layout.search_item_term_recent, parent, false), "#ffffff");
                holder2.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(holder2.getAdapterPosition() <= getItemCount() && holder2.getAdapterPosition() >= 0 && callBack != null){
                            callBack.searchTerm(suggestionNew.getResults().getTerms().get(holder2.getAdapterPosition()).getLabel(), 0, "from recent/trending searches list");
                        }
                    }
                });
                return holder2;
            default:
                // Reached only for codes other than 0 to 2, which getItemViewType does not return.
                return new SearchHolder(LayoutInflater.from(context).inflate(R.layout.search_item_term, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(SearchHolder holder, int position) {
        holder.textView.setText(suggestionNew.getResults().getTerms().get(position).getLabel());

        setAnimation(holder.itemView, position);

    }

    @Override
    public int getItemViewType(int position) {
        // Label entries take precedence over maxCount. For example, isLabel false with maxCount
        // 100 gives TERM, and with maxCount 10 gives TERM2.
        return suggestionNew.getResults().getTerms().get(position).isLabel() ? LABEL: (maxCount < 100 ? TERM2 : TERM);
    }

    @Override
    public int getItemCount() {
        // Returns zero if there is no suggestion or no results, which keeps the other lookups from
        // running on null.
        return suggestionNew != null && suggestionNew.getResults() != null ? suggestionNew.getResults().getTerms().size() : 0;
    }

    public void setData(AdvancedSearchSuggestion items){
        // notifyDataSetChanged rebinds every row, but lastPosition is kept, so positions that were
        // already animated do not slide in again for new data.
        suggestionNew = items; notifyDataSetChanged();
    }

    public AdvancedSearchSuggestion getData(){
        return suggestionNew;
    }

    public void setCallBack(SearchItemCallBack callBack){
        this.callBack = callBack;
    }

    public class SearchHolder extends  RecyclerView.ViewHolder{
        public TextView textView;
        public SearchHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
        /**
         * The color string goes through Color.parseColor, which throws IllegalArgumentException
         * for text it cannot parse.
         */
        public SearchHolder(View itemView, String color) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            itemView.setBackgroundColor(Color.parseColor(color));
        }
    }

    public interface SearchItemCallBack{
        public void searchTerm(String term, int positionInList, String from);
    }

    private void setAnimation(View viewToAnimate, int position)
    {
        // Animates only when moving forward past the highest animated position. If 0, 1 and 2 have
        // animated, rebinding 1 while scrolling back shows it without the slide.
        if (position > lastPosition && maxCount < 100) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }
}
