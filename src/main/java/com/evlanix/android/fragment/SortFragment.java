/*
 * A dialog that slides in from the bottom, lists the sort options supplied by the feed fragment,
 * and marks the active one with a checkmark. onViewCreated fetches the options, adds a divider and
 * a tagged row for each one, and then highlights the row whose tag is true in filtersState, or the
 * first row if none is. onClick resets the known sort tags, sets the tapped one to true, asks the
 * feed to apply the filters again, logs an analytics event and dismisses. Row labels are looked up
 * by position, so the options map needs keys "1", "2" and so on.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class SortFragment extends VoonikDialogFragment implements View.OnClickListener {
    /**
     * This is the same map object the caller passed in, so the sort_N keys written here are
     * visible to the caller.
     */
    private Map<String,Boolean> filtersState;
    FeedViewBaseFragment feedView;
    /**
     * Keys are 1-based position strings and values are the labels shown in each row.
     */
    LinkedHashMap<String,String> sortOptions;
    /**
     * Tag of each row in order, for example index 0 holds "sort_1"; filled by populateSortFragment
     * and read when clearing and when picking the default.
     */
    String[] sortTags;

    public SortFragment() {
    }

    /**
     * The two constructors take different feed types but store both in the same base-typed field.
     */
    public SortFragment(Map<String, Boolean> filtersState, FeedView feedView) {
        super((ProductDetailsFragment) null, R.layout.fragment_sort, null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.filtersState = filtersState;
        this.feedView = feedView;
    }


    public SortFragment(Map<String, Boolean> filtersState, TinderViewFragment feedView) {
        super((ProductDetailsFragment) null, R.layout.fragment_sort, null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.filtersState = filtersState;
        this.feedView = feedView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // The slide-in animation runs every time the dialog starts.
        Animation animation = AnimationUtils.loadAnimation(getView().getContext(), R.anim.abc_slide_in_bottom);
        getView().startAnimation(animation);

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        // The cast needs the feed to return a LinkedHashMap; any other Map type throws
        // ClassCastException here.
        sortOptions = (LinkedHashMap<String,String>)feedView.getSortOptions();
        // The fragment's root view is itself the container, and the rows are appended to it.
        populateSortFragment((ViewGroup)this.getView());
        AQuery aqImageLayout = new AQuery(getView());
        setClickedOption(aqImageLayout);

    }

    private void populateSortFragment(ViewGroup parentView) {
        sortTags = new String[sortOptions.size()];
        for(int i=0; i<sortOptions.size(); i++) {
            //View which decides line
            View view = new View(getActivity());
            // A divider half a dp tall is added above each row.
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(getActivity(), 0.5f)));
            view.setBackgroundColor(0x77C1C1C0);
            parentView.addView(view);
            //LinearLayout which acts as tag
            LinearLayout linearLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setClickable(true);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The tag encodes the 1-based position; for example, i = 2 gives "sort_3", which
            // matches the filtersState key and the options key "3".
            linearLayout.setTag("sort_" + (i + 1));
            sortTags[i] = "sort_"+(i+1);
            linearLayout.setGravity(Gravity.CENTER);
            //Text View
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            int padding = DisplayUtils.dpToPx(getActivity(), 10);
            textView.setPadding(padding, padding, padding, padding);
            textView.setText(sortOptions.get("" + (i + 1)));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER);
            linearLayout.addView(textView);
            //Image View
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            imageViewParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imageViewParams);
            imageView.setPadding(DisplayUtils.dpToPx(getActivity(), 15), 0, 0, 0);
            imageView.setImageResource(R.drawable.checkmark);
            // The checkmark starts INVISIBLE, not GONE, so it keeps its space and the label does
            // not move when it is shown.
            imageView.setVisibility(View.INVISIBLE);
            linearLayout.addView(imageView);
            //Adding into parent view
            parentView.addView(linearLayout);
        }
    }

    @Override
    public void onClick(View v) {
        // Tags already in the map are set to false before the tapped tag is set, so at most one
        // sort tag is true afterwards.
        clearOtherSortOptions(filtersState);
        filtersState.put(v.getTag().toString(),true);
        // Filters are applied again with an empty range map and the updated flags.
        feedView.applyFilter(filtersState,new HashMap<String,Integer[]>());

        final Map<String, String> detailMap = new HashMap<>();
        // Splitting on the prefix recovers the options key; for example, "sort_3" gives "3", and
        // that label is logged as the sort choice.
        detailMap.put("sort by", sortOptions.get(v.getTag().toString().split("sort_")[1]));
        CommonAnalyticsUtil.getInstance().trackEvent("Sort", detailMap);

        this.dismiss();
    }


    private void setClickedOption(AQuery aq) {
        ViewGroup view = (ViewGroup)aq.getView();
        boolean isChildSelected = false;
        for(int i=0; i<view.getChildCount(); i++){
            View v = view.getChildAt(i);
            // Only direct children whose tag is a key in filtersState are checked; the dividers
            // have no tag.
            if(v.getTag()!=null && (filtersState.containsKey(v.getTag().toString()))){
                if(filtersState.get(v.getTag().toString())==true){

                    makeChildSelected((ViewGroup)v);
                    isChildSelected = true;
                }
            }
        }

            // First view is default view
            if (!isChildSelected) {
                ViewGroup v = (ViewGroup)view.findViewWithTag(sortTags[0]);
                makeChildSelected(v);

            }
        }


    private void makeChildSelected(ViewGroup v) {
        // Child 1 is the checkmark image, added after the label in populateSortFragment.
        v.getChildAt(1).setVisibility(View.VISIBLE);
    }

    private void clearOtherSortOptions(Map<String, Boolean> filtersState) {
        for(String sortTag:sortTags){
            if(filtersState.containsKey(sortTag)){
                filtersState.put(sortTag,false);
            }
        }
    }
}
