/*
 * Builds a filter screen from a feed fragment's filter names and options: one tab header and one
 * content panel per filter. Color options become swatches, Brand options become a searchable
 * checkbox list, and other options become plain checkboxes, with a price slider when a tab's
 * options carry an avg_price. Selections are kept as tag-to-boolean entries keyed
 * "<filterName>_<id>" in the feed's own state map, reached through getFilterState, while the price
 * range goes into rangeFiltersState. onViewCreated needs feedView already set, because it reads
 * the filter list and builds every tab. onClick then switches tabs, toggles options, clears, or
 * passes both maps to the feed on apply.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.view.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint rule is silenced because this fragment has constructors that take the feed; an instance
 * built through the empty constructor has no feedView, and onViewCreated removes it.
 */
@SuppressLint("ValidFragment")
public class FiltersFragment extends VoonikFragment implements View.OnClickListener, RangeSeekBar.OnRangeSeekBarChangeListener {

    /**
     * Screen name sent to analytics in onResume and on every tracked event, and returned by
     * getScreenName.
     */
    public static final String SCREEN_NAME = "Filter";

    /**
     * Reset to zero at the start of each addTab call and overwritten by each option carrying
     * avg_price, so it holds the last such price in the tab being built.
     */
    int avgPrice;
    int minPrice;

    /**
     * Name of the tab to show first; if it is null or not one of the feed's filters, selectTab
     * falls back to another tab.
     */
    String selectedTab;

    public void setSelectedTab (String selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * Scratch map for analytics events, cleared before each use.
     */
    Map<String, String> values = new HashMap<String, String>();
    // set up the event receiver for the filters ui
    FeedViewBaseFragment feedView;


    /**
     * The slider from the most recent addTab call, replaced by whichever bar reports a change;
     * onClick resets it whenever an option is toggled.
     */
    RangeSeekBar<Integer> rangeSeekBar = null;
    /**
     * Holds "filter_price_range" mapped to {min, max}; it is cleared on every option toggle and
     * passed to applyFilter together with the boolean state.
     */
    public Map<String, Integer[]> rangeFiltersState = new HashMap<String, Integer[]>();
    /**
     * Every Brand option found by addTab, in feed order; the brand list is redrawn from this list
     * whenever the search text changes.
     */
    ArrayList<BrandData> brandsData = new ArrayList<BrandData>();


    /**
     * Leaves feedView null, so onViewCreated takes the removal path.
     */
    public FiltersFragment () {

    }

    /**
     * Both feed constructors store their argument in the same feedView field, which every later
     * method reads.
     */
    public FiltersFragment (FeedView feedView) {
        super();
        this.feedView = feedView;
    }

    public FiltersFragment (TinderViewFragment feedView) {
        super();
        this.feedView = feedView;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        Log.d(null, "onCreate");
        super.onCreate(savedInstanceState);
    }

    LayoutInflater inflater;

    @Override
    public View onCreateView (LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        Log.d(null, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_filters, container, false);
        // Kept because addTab and the item builders inflate layouts after onCreateView has
        // returned.
        this.inflater = inflater;
        return v;
    }

    View cachedView;

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        Log.d(null, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // Without a feed there are no filters to read, and onClick and selectTab would have no
        // feedView to consult.
        if (feedView != null) {
            // Tabs are added in filter-list order, so header i and content panel i describe the
            // same filter; selectTab relies on that pairing.
            for (int i = 0; i < feedView.getFilters().size(); i++) {
                String filterName = feedView.getFilters().get(i);
                JSONArray filterOptions = feedView.getFilterOptions().get(filterName);
                addTab(filterName, filterOptions);
            }
            // Runs after all tabs exist, because it walks the added headers and panels.
            selectTab(selectedTab);
            getView().findViewById(R.id.apply_filter).setOnClickListener(this);
            getView().findViewById(R.id.clear_filter).setOnClickListener(this);
        } else {
            // No feed to take the filters from, so drop this fragment.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onStart () {
        super.onStart();
    }

    @Override
    public void onResume () {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    /**
     * Adds one header to the tabs strip and one content panel to tabContents, fills the panel
     * according to the filter's kind, and puts a false state entry for each option not yet in the
     * state map.
     */
    private void addTab (String name, JSONArray filterOption) {
        AQuery aq = new AQuery(getView());
        // ADD TAB HEADER
        ViewGroup tabs = (ViewGroup) aq.id(R.id.tabs).getView();
        View tab = inflater.inflate(R.layout.partial_filter_tab, tabs, false);
        TextView filterName = (TextView) tab.findViewById(R.id.filter_name);
        // Expected to be a JSON object that maps a color label to an array of three numbers; if it
        // fails to parse, the catch skips filling the panel, but the empty panel is still added.
        String color_string = AppConfig.getInstance().get("filter_color", getResources().getString(R.string.filter_color));
        AppConfig.getInstance().get("filter_color_text_colors", "");
        // Only the visible label changes; the tag and state keys keep the original name.
        if (name.equalsIgnoreCase("category"))
            filterName.setText("Subcategory");
        else
            filterName.setText(name);

        // A header's tag equals its filter name, which is how onClick tells a header tap from an
        // option tap.
        tab.setTag(name);
        tab.setOnClickListener(this);
        tabs.addView(tab);

        // ADD TAB CONTENT
        ViewGroup tabContents = (ViewGroup) aq.id(R.id.tabContents).getView();
        View tabContent = inflater.inflate(R.layout.partial_filter_tab_content, tabContents, false);
        try {
            ViewGroup filterOptionValuesView = (ViewGroup) tabContent.findViewById(R.id.filter_tab_content_selection_list);
            // Tagged with the filter name so showSuggestionsForFilter can find the Brand list by
            // its tag.
            filterOptionValuesView.setTag(name);
            JSONObject color_map = new JSONObject(color_string);

            int filterOptionValuesColorCount = 0;
            // Resetting here keeps one tab's avg_price from setting the slider of the next tab.
            avgPrice = 0;
            int brandsCount = 0;
            boolean isBrandSearchBoxAdded = false;
            // Inflated for every tab but attached only when avgPrice ends up positive.
            View priceSlider = inflater.inflate(R.layout.filter_price_slider, filterOptionValuesView, false);

            for (int i = 0; i < filterOption.length(); i++) {
                JSONObject filterOptionValue = filterOption.getJSONObject(i);
                String key = null;
                // An option without a label is shown by its id.
                String filterOptionValueLabel = filterOptionValue.optString("id");
                

                // If an option has no "id" entry, key stays null and the tag becomes
                // "<name>_null".
                for (@SuppressWarnings("unchecked") Iterator<String> iterator = filterOptionValue.keys(); iterator.hasNext();) {
                    String keyStr = iterator.next();
                    if (keyStr.equals("id")) {
                        key = filterOptionValue.optString(keyStr);
                    } else if (keyStr.equals("label")) {
                        filterOptionValueLabel = filterOptionValue.optString(keyStr);
                        // optString yields the text "null" for a JSON null, whatever the key order.
                        if (filterOptionValueLabel.equals("null")) {
                            filterOptionValueLabel = filterOptionValue.optString("id"); // fall back to the id when the label is null
                        }
                    } else if (keyStr.equals("avg_price")) {
                        avgPrice = filterOptionValue.optInt("avg_price");
                    }
                }
                // Example: filter "Brand" with id "42" gives "Brand_42", the key used in the state
                // map and as the option view's tag.
                String tag = name + "_" + key;

                // A Color option is drawn only when its trimmed label is a key of color_map, but
                // it still gets a state entry below.
                if (name.equals("Color")) {
                    if (color_map.has(filterOptionValueLabel.trim())) {

                        filterOptionValuesColorCount++;
                        FragmentActivity activity = getActivity();
                        // Each swatch sits in its own LinearLayout, and clearAllFilters looks
                        // inside LinearLayout children to reset swatch tick marks.
                        LinearLayout image2ColumnContainer1 = new LinearLayout(activity);
                        filterOptionValuesView.addView(image2ColumnContainer1);
                        addFilterOptionColor(filterOptionValueLabel, tag, image2ColumnContainer1, color_map, null);
                    }
                } else if (name.equals("Brand")) {

                    // The search box is added once per Brand tab and becomes child 0 of the list;
                    // removeUnCheckedCheckBoxes and bringChildOnTop both assume that position.
                    if (!isBrandSearchBoxAdded) {
                        View v = inflater.inflate(R.layout.brand_search_layout, filterOptionValuesView, false);
                        v.setTag(name);
                        EditText editText = (EditText) v.findViewById(R.id.textToSearch);
                        // Each edit refilters the brand list at once and restarts a 2 second
                        // countdown that hides the keyboard.
                        editText.addTextChangedListener(new TextWatcher() {
                            private Timer timer = new Timer();
                            private final long DELAY = 2000; // milliseconds


                            @Override
                            public void onTextChanged (CharSequence s, int start, int before, int count) {
                                // A cancelled Timer cannot take new tasks, which is why
                                // afterTextChanged creates a fresh one each time.
                                if (timer != null)
                                    timer.cancel();
                            }

                            @Override
                            public void beforeTextChanged (CharSequence s, int start,
                                    int count, int after) {

                            }

                            @Override
                            public void afterTextChanged (Editable s) {
                                showSuggestionsForFilter(s.toString(), "Brand", brandsData);
                                // hide the keyboard once typing has paused
                                timer = new Timer();
                                timer.schedule(
                                        new TimerTask() {
                                            @Override
                                            public void run () { hideKeyBoard(); }
                                        },
                                        DELAY
                                        );
                            }
                        });

                        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                                        // Done hides the keyboard and consumes the action; any
                                        // other action returns false and keeps its default
                                        // handling.
                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                            hideKeyBoard();
                                            return true;
                                        }
                                        return false;
                                    }

                                });

                        filterOptionValuesView.addView(v);
                        isBrandSearchBoxAdded = true;
                    }
                    // Brand options get no view here; they are recorded and drawn by
                    // showSuggestionsForFilter once the panel is attached.
                    brandsData.add(new BrandData(filterOptionValuesView, filterOptionValueLabel, tag));
                    ++brandsCount;
                } else {
                    addCheckBox(filterOptionValueLabel, tag, filterOptionValuesView);
                }

                // Existing entries are kept, so earlier selections survive a rebuild; onClick's
                // toggle needs an entry to exist for every option tag.
                if (!getFilterState().containsKey(tag)) {
                    getFilterState().put(tag, false);
                }

            }

            // Example: avgPrice 1000 gives a range of 600 to 1400; avgPrice 999 gives 599 to 1398,
            // because the int cast truncates 599.4 and 1398.6.
            rangeSeekBar = (RangeSeekBar) priceSlider.findViewById(R.id.price_range_bar);
            rangeSeekBar.setRangeValues((int) (avgPrice * 0.60), (int) (avgPrice * 1.40));
            rangeSeekBar.setOnRangeSeekBarChangeListener(this);
            // The product is a double, so avgPrice 1000 gives the tag "price_range_600.0".
            rangeSeekBar.setTag(R.id.price_range_bar, "price_range_" + (avgPrice * 0.60));
            rangeSeekBar.setTag(R.id.price, "price_range_" + (avgPrice * 0.60));
            // The slider shows under a tab whose options carry an avg_price.
            if (avgPrice > 0) {
                filterOptionValuesView.addView(priceSlider);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // selectTab matches panels by this tag, and adding the panel even after a parse failure
        // keeps headers and panels aligned by index.
        tabContent.setTag(name);
        tabContents.addView(tabContent);

        // Empty search text fills the Brand list with the first 100 brands plus any selected brand
        // beyond them.
        if (name.equals("Brand")) {
            showSuggestionsForFilter("", "Brand", brandsData);
        }

    }

    /**
     * Writes into the feed's map, so the value is visible to the feed at once.
     */
    private void storeFilterState (String key, boolean value) {
        this.getFilterState().put(key, value);
    }

    /**
     * Inflates one swatch item, fills its image with the first three numbers of the label's
     * color_map array passed to Color.rgb as red, green and blue, and shows the tick mark if the
     * tag's state is true.
     */
    private void addFilterOptionColor (String filterOptionValueLabel, String tag, ViewGroup filterOptionValuesView, JSONObject color_map, JSONObject colorBoxTextColors) {
        View colorLayout = inflater.inflate(R.layout.partial_filter_item_with_image, filterOptionValuesView, false);
        colorLayout.setOnClickListener(this);
        colorLayout.setTag(tag);
        JSONArray hsl = color_map.optJSONArray(filterOptionValueLabel.trim());
        View filterOptionColor = colorLayout.findViewById(R.id.filter_option_image);
        filterOptionColor.setBackgroundColor(Color.rgb(hsl.optInt(0), hsl.optInt(1), hsl.optInt(2)));
        TextView textView = (TextView) colorLayout.findViewById(R.id.filter_option_title);
        textView.setText(filterOptionValueLabel.trim());
        // Any label containing "White" gets the border drawable in place of the plain fill set
        // just above.
        if (filterOptionValueLabel.contains("White")) {
            filterOptionColor.setBackgroundResource(R.drawable.border);
        }

        List<String> list = Arrays.asList("Beige", "White", "Yellow");
        if (list.contains(filterOptionValueLabel.trim())) {
        }
        textView.setBackgroundColor(Color.TRANSPARENT);
        filterOptionValuesView.addView(colorLayout);
        if (getFilterState().containsKey(tag)) {
            if (getFilterState().get(tag) && colorLayout != null) colorLayout.findViewById(R.id.filter_option_tickmark).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adds one labelled item to a row container, with a tag of tag + "_" + slug when slug is
     * given, for example "Category_3" and "shoes" give "Category_3_shoes"; onClick and
     * clearAllFilters cut such tags back to their first two parts.
     */
    private void addFilterOptionImage (String tag, String imageUrl, String filterOptionValueLabel, int filterOptionValuesImageCount, ViewGroup image2ColumnContainer, ViewGroup filterOptionValuesView, String slug) {

        View imageLayout = inflater.inflate(R.layout.partial_filter_item_with_image, image2ColumnContainer, false);
        imageLayout.setOnClickListener(this);

        AQuery aqImageLayout = new AQuery(imageLayout);

        // Counts 0, 5, 10 and so on start a new row in the list, and the item then uses the
        // full-width image layout.
        if (filterOptionValuesImageCount % 5 == 0) {
            image2ColumnContainer = new LinearLayout(getActivity());
            filterOptionValuesView.addView(image2ColumnContainer);
            LinearLayout.LayoutParams bigImageParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            aqImageLayout.id(R.id.filter_option_image).getView().setLayoutParams(bigImageParams);
        }
        aqImageLayout.id(R.id.filter_option_title).text(filterOptionValueLabel.trim());
        aqImageLayout.id(R.id.filter_option_image).gone();
        if (getFilterState().containsKey(tag)) {
            if (getFilterState().get(tag) && imageLayout != null) aqImageLayout.id(R.id.filter_option_tickmark).visible();
        }
        imageLayout.setTag(slug != null ? tag + "_" + slug : tag);
        image2ColumnContainer.addView(imageLayout);
    }

    /**
     * Creates a tagged checkbox in the given list and restores its checked state from the state
     * map; addBrandCheckBox reuses the returned box.
     */
    private CheckBox addCheckBox (String filterOptionValueLabel, String tag, ViewGroup filterOptionValuesView) {
        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setButtonDrawable(R.drawable.arrow_shape);
        checkBox.setOnClickListener(this);
        // 5 dp converted to pixels for the current display density.
        int padding = DisplayUtils.dpToPixel(5, getActivity());
        checkBox.setText(filterOptionValueLabel.trim());
        // Above Jelly Bean every side gets 5 dp; otherwise left padding drops by 10 dp from the
        // default and top and bottom get 2.5 dp, with integer division rounding it down.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            checkBox.setPadding(padding, padding, padding, padding);
        } else {
            checkBox.setPadding(checkBox.getPaddingLeft() - (2 * padding), padding / 2, padding, padding / 2);
        }

        checkBox.setTag(tag);
        filterOptionValuesView.addView(checkBox);
        if (getFilterState().containsKey(tag)) {
            if (checkBox != null) checkBox.setChecked(this.getFilterState().get(tag));
        }
        return checkBox;
    }

    /**
     * A tag that is a filter name switches tabs, any other tag toggles an option, and untagged
     * views are the clear and apply buttons.
     */
    @Override
    public void onClick (View v) {
        if ((v.getTag() != null) && (feedView.getFilters().contains(v.getTag().toString()))) {
            String selectedTab = v.getTag().toString(); //get the tag and toggle selected to true
            selectTab(selectedTab);
            GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Select Tab", selectedTab);
            values.clear();
            values.put("Filter Select Tab", selectedTab);
            CommonAnalyticsUtil.getInstance().trackEvent(SCREEN_NAME, values);
        } else if (v.getTag() != null) {
            rangeSeekBar.resetSelectedValues();
            rangeFiltersState.clear();
            String tag = v.getTag().toString();
            String filterFeedUrlsstr = AppConfig.getInstance().get("filter_feed_urls", "sellers,brands,online-store,shopping,collection,recommendations");
            String[] filterFeedUrls = filterFeedUrlsstr.split(",");
            boolean feedWithFilters = false;
            // Stops at the first configured fragment found in the feed's URL.
            for (int i = 0; i < filterFeedUrls.length && !feedWithFilters; i++) {
                if (feedView.feedUrl.contains(filterFeedUrls[i])) feedWithFilters = true;
            }

            if (tag.contains("Category_")) {
            }

            // Example: "Category_12_shoes" becomes "Category_12", which matches the state key that
            // addTab created.
            if (tag.contains("Category_")) {
                String[] tagsArray = tag.split("_");
                String newTagForCategory = tagsArray[0] + "_" + tagsArray[1];
                tag = newTagForCategory;
            }
            // The toggle reads the entry that addTab put for this tag.
            Boolean oldValue = getFilterState().get(tag);
            Boolean newValue = !oldValue;
            this.getFilterState().put(tag, newValue);
            // Only image items need their tick mark redrawn by hand; a checkbox shows its own
            // checked state when clicked.
            if (v.getId() == R.id.filter_option_image_container) {
                AQuery aqImageLayout = new AQuery(v);
                if (newValue) aqImageLayout.id(R.id.filter_option_tickmark).visible();
                else aqImageLayout.id(R.id.filter_option_tickmark).gone();
            }

        } else {

            switch (v.getId()) {
            case R.id.clear_filter:
                clearAllFilters();
                hideKeyBoard();
                Toast.makeText(getActivity().getApplicationContext(), "All filters cleared. Click Apply", Toast.LENGTH_SHORT).show();
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Clear", null);
                values.clear();
                values.put("Filter Clear", "Clear Filter");
                CommonAnalyticsUtil.getInstance().trackEvent(SCREEN_NAME, values);
                break;

            case R.id.apply_filter:
                hideKeyBoard();
                // When the feed refuses the selection an error toast is shown; otherwise the
                // screen closes through a back press.
                if (!feedView.applyFilter(this.getFilterState(), rangeFiltersState)) {
                    showErrorMessage();
                } else {
                    getActivity().onBackPressed();
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Apply", null);

                }
                break;
            }

        }

    }

    @Override
    public String getScreenName () {
        return SCREEN_NAME;
    }

    /**
     * Unchecks direct checkboxes and checkboxes inside LinearLayout rows, hides tick marks on
     * RelativeLayout items in those rows, and sets each matching state entry to false; the price
     * slider and rangeFiltersState are left untouched.
     */
    private void clearAllFilters () {
        ViewGroup tabContents = (ViewGroup) getView().findViewById(R.id.tabContents);
        int numChilds = tabContents.getChildCount();
        for (int i = 0; i < numChilds; i++) {
            ViewGroup checkBoxList = (ViewGroup) tabContents.getChildAt(i).findViewById(R.id.filter_tab_content_selection_list);
            int numCheckBoxes = checkBoxList.getChildCount();
            for (int j = 0; j < numCheckBoxes; j++) {
                View child = checkBoxList.getChildAt(j);
                if (child instanceof CheckBox) {
                    ((CheckBox) child).setChecked(false);
                    this.getFilterState().put(child.getTag().toString(), false);
                } else if (child instanceof LinearLayout) {
                    for (int k = 0; k < ((LinearLayout) child).getChildCount(); k++) {
                        View childs = ((LinearLayout) child).getChildAt(k);
                        if (childs instanceof CheckBox) {
                            ((CheckBox) childs).setChecked(false);
                            this.getFilterState().put(childs.getTag().toString(), false);
                        } else if (childs instanceof RelativeLayout) {
                            for (int l = 0; l < ((RelativeLayout) childs).getChildCount(); l++) {
                                ((RelativeLayout) childs).findViewById(R.id.filter_option_tickmark).setVisibility(View.INVISIBLE);
                                if (childs.getTag() != null) {
                                    // Keys are cut to their first two parts, for example
                                    // "Category_3_shoes" becomes "Category_3" and "Color_7" stays
                                    // "Color_7".
                                    String[] tagsArray = childs.getTag().toString().split("_");
                                    getFilterState().put(tagsArray[0] + "_" + tagsArray[1], false);

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the panel whose tag equals name with a white header and hides the others with grey
     * headers; header i is paired with panel i by index.
     */
    private void selectTab (String name) {
        if (!feedView.getFilters().contains(name)) {
            // nothing to select when there are no filters at all
            if (feedView.getFilters().size() == 0) return;
            // fall back to the third tab (or the last one, if there are fewer)
            name = feedView.getFilters().get(Math.min(2, feedView.getFilters().size() - 1));
        }

        ViewGroup tabContents = (ViewGroup) getView().findViewById(R.id.tabContents);
        ViewGroup tabs = (ViewGroup) getView().findViewById(R.id.tabs);
        int numChilds = tabContents.getChildCount();
        for (int i = 0; i < numChilds; i++) {

            View tabContent = tabContents.getChildAt(i);
            View tab = tabs.getChildAt(i);
            // The panel's tag is the filter name set in addTab.
            String index = tabContent.getTag().toString();

            if (name.equals(index)) {
                tabContent.setVisibility(View.VISIBLE);
                tab.setBackgroundColor(Color.parseColor("#ffffff"));
                ((TextView) tab.findViewById(R.id.filter_name)).setTextColor(Color.BLACK);
            } else {
                tabContent.setVisibility(View.GONE);
                tab.setBackgroundColor(Color.parseColor("#f3f3f0"));
                ((TextView) tab.findViewById(R.id.filter_name)).setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Records the chosen range and unchecks every direct checkbox in every panel, setting their
     * state to false; items inside row containers are not touched.
     */
    @Override
    public void onRangeSeekBarValuesChanged (RangeSeekBar bar, Object minValue, Object maxValue) {
        this.rangeSeekBar = bar;
        // Example: a selection of 600 to 1400 is stored as {600, 1400}.
        rangeFiltersState.put("filter_price_range", new Integer[] {bar.getSelectedMinValue().intValue(), bar.getSelectedMaxValue().intValue() });
        ViewGroup tabContents = (ViewGroup) getView().findViewById(R.id.tabContents);
        int numChilds = tabContents.getChildCount();
        for (int i = 0; i < numChilds; i++) {
            ViewGroup checkBoxList = (ViewGroup) tabContents.getChildAt(i).findViewById(R.id.filter_tab_content_selection_list);
            int numCheckBoxes = checkBoxList.getChildCount();
            for (int j = 0; j < numCheckBoxes; j++) {
                View child = checkBoxList.getChildAt(j);
                if (child instanceof CheckBox) {
                    ((CheckBox) child).setChecked(false);
                    this.getFilterState().put(child.getTag().toString(), false);
                }
            }
        }
    }

    /**
     * Finds the list tagged filterName, case-insensitively, and removes the boxes that
     * removeUnCheckedCheckBoxes selects. With search text it adds brands whose label starts with
     * that text, ignoring case, so "al" matches "Alpha". With empty text it rebuilds the default
     * list.
     */
    private void showSuggestionsForFilter (String brandName, String filterName, ArrayList<BrandData> brandsData) {
        ViewGroup tabContents = (ViewGroup) getView().findViewById(R.id.tabContents);
        int numChilds = tabContents.getChildCount();
        for (int i = 0; i < numChilds; i++) {
            ViewGroup checkBoxList = (ViewGroup) tabContents.getChildAt(i).findViewById(R.id.filter_tab_content_selection_list);
            if (checkBoxList.getTag().toString().equalsIgnoreCase(filterName)) {
                int numCheckBoxes = brandsData.size();
                removeUnCheckedCheckBoxes(checkBoxList, brandName);
                if (brandName != null && !brandName.isEmpty()) {
                    for (int j = 0; j < numCheckBoxes; j++) {
                        BrandData brandData = brandsData.get(j);
                        if (brandData.filterOptionValueLabel.toLowerCase().startsWith(brandName.toLowerCase())) {
                            // The box goes into the list stored with the brand, and a box already
                            // there with the same tag is reused instead of duplicated.
                            addBrandCheckBox(brandData.filterOptionValueLabel, brandData.tag, brandData.filterOptionValuesView);
                        }
                    }
                } else {
                    addBrandCheckBoxes(brandsData, checkBoxList);

                }
            }
        }
    }

    /**
     * Goes from the last index down, so a removal never shifts a child that is still to be
     * checked.
     */
    private void removeUnCheckedCheckBoxes (ViewGroup checkBoxList, String text) {
        int numCheckBoxes = checkBoxList.getChildCount();

        // child 0 is the search box and is kept
        for (int j = numCheckBoxes; j > 0; --j) {
            // The first index equals the child count, which is past the end; getChildAt returns
            // null there and the null check skips it.
            CheckBox checkBox = (CheckBox) checkBoxList.getChildAt(j);
            // remove checkboxes matching the typed text as well as unchecked ones
            if (checkBox != null) {
                // The label is lowercased but text is compared as given.
                if (checkBox.getText().toString().toLowerCase().startsWith(text) || (!checkBox.isChecked())) {
                    checkBoxList.removeViewAt(j);
                }
            }

        }

    }


    /**
     * Moves the child to index 1, just below the search box at index 0, so each checked brand
     * moved here goes above those moved before it.
     */
    private void bringChildOnTop (final ViewGroup parent, final View child) {
        // position 1 keeps it just below the search box
        parent.removeView(child);
        parent.addView(child, 1);
    }

    /**
     * Hides the soft keyboard for the brand search box's window when the current view has one; any
     * exception, such as a null activity after detaching, is logged and ignored.
     */
    private void hideKeyBoard () {
        AQuery aq = new AQuery(getView());
        try {
            if (aq.find(R.id.textToSearch) != null) {
                EditText editview = aq.find(R.id.textToSearch).getEditText();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (editview != null) {
                    imm.hideSoftInputFromWindow(editview.getWindowToken(),
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The map belongs to feedView, so every read and write here goes to the feed's own state,
     * which applyFilter receives.
     */
    public Map<String, Boolean> getFilterState () {
        return feedView.getFiltersState();
    }

    /**
     * The first 100 brands are always shown; after that only selected ones are. Example: 150
     * brands with number 120 selected gives 101 boxes.
     */
    private void addBrandCheckBoxes (ArrayList<BrandData> brandsData, ViewGroup filterOptionValuesView) {
        int checkBoxCount = brandsData.size();
        for (int i = 0; i < checkBoxCount; ++i) {
            BrandData brandData = brandsData.get(i);
            if (i < 100) {
                addBrandCheckBox(brandData.filterOptionValueLabel, brandData.tag, filterOptionValuesView);
            } else if (((getFilterState().containsKey(brandData.tag)) && (getFilterState().get(brandData.tag)))) {
                addBrandCheckBox(brandData.filterOptionValueLabel, brandData.tag, filterOptionValuesView);
            }
        }

    }

    /**
     * Reuses the box with this tag if the list has one, else creates it; a checked box is moved
     * under the search box so selected brands gather at the top.
     */
    private void addBrandCheckBox (String filterOptionValueLabel, String tag, ViewGroup filterOptionValuesView) {
        CheckBox checkBox;
        if (filterOptionValuesView.findViewWithTag(tag) != null) {
            checkBox = (CheckBox) filterOptionValuesView.findViewWithTag(tag);
        } else {
            checkBox = addCheckBox(filterOptionValueLabel, tag, filterOptionValuesView);
        }
        if (checkBox.isChecked()) {
            bringChildOnTop(((ViewGroup) checkBox.getParent()), checkBox);
        }
    }

    /**
     * The list view, label and state tag of one Brand option, used to redraw that option when the
     * search text changes.
     */
    class BrandData {
        ViewGroup filterOptionValuesView;
        String filterOptionValueLabel;
        String tag;
        boolean isChecked;

        public BrandData (ViewGroup filterOptionValuesView, String filterOptionValueLabel, String tag) {
            this.filterOptionValuesView = filterOptionValuesView;
            this.filterOptionValueLabel = filterOptionValueLabel;
            this.tag = tag;
            isChecked = false;
        }

    }

    /**
     * Shown when applyFilter returns false; the text speaks only of the brand count limit.
     */
    private void showErrorMessage () {
        Toast.makeText(getActivity(), "Can't select more than 10 brands", Toast.LENGTH_LONG).show();
    }
}
