/*
 * Builds a variant picker for one product: a spinner for size plus one per extra variant type,
 * each preselected from the product's selected variant key. Whenever any spinner changes, the
 * chosen values are joined with underscores into a key and looked up in the product's variants
 * data. The matching price, struck-through original price and non-zero price breakup are then
 * shown. The option value decides which action appears: a call-to-buy form, a home-trial form, or
 * a buy button that passes the variant id to the host activity's cart. Both forms POST JSON to the
 * shopping cart endpoint with this fragment as the callback, which reports the result and closes
 * the screen on success. Preselection and lookups only line up when the key order of
 * extraVariantOptions matches the order of parts in the variant keys.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.model.VariantData;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BlueStoneSupportFragment extends VoonikFragment implements AdapterView.OnItemSelectedListener, View.OnClickListener, CallbackWrapperStack.CallbackWrapper {

    /**
     * Taken from the details fragment in the constructor; it supplies the image, title, sizes,
     * variant keys and slug used below.
     */
    Product product;
    /**
     * Maps each extra variant type to its values; its key iteration order decides the spinner
     * order and the order of parts in every lookup key.
     */
    HashMap<String, ArrayList<String>> extraVariantOptions;
    ProductDetailsFragment productDetails;
    /**
     * 0 shows the call-to-buy form, 1 the home-trial form, and any other value the buy button.
     */
    int option;
    LayoutInflater inflater;

    /**
     * The framework uses this constructor when it re-creates the fragment, and it sets no product;
     * only the two-argument constructor supplies the data that onViewCreated reads.
     */
    public BlueStoneSupportFragment() {

    }

    /**
     * Captures the product from the details fragment and keeps its extra variant options for every
     * later method.
     */
    public BlueStoneSupportFragment(ProductDetailsFragment productDetails, int option) {
        this.productDetails = productDetails;
        this.option = option;
        this.product = productDetails.product;
        extraVariantOptions = product.getExtraVariantOptions();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_blue_stone_support, container, false);
        this.inflater = inflater;
        // The content is built from the product already held in memory, so the initial loading
        // view is hidden at once.
        new AQuery(fragmentView).id(R.id.feed_view_initial_loading).gone();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(getView());
        Log.w("ProductImage", product.getImage());
        aq.id(R.id.bluestone_item_image).image(product.getImage());
        aq.id(R.id.bluestone_product_title).text(product.getTitle());
        // The spinners must exist before any selection event or click, since both read them back
        // by tag.
        init1((ViewGroup) aq.id(R.id.bluestone_filters).getView());
        // The ids made clickable here are the same ones onClick switches on.
        if (option == 0) {
            aq.id(R.id.partial_call_to_buy).visible();
            aq.id(R.id.submit_in_call_to_buy).clicked(this);
        } else if (option == 1) {
            aq.id(R.id.partial_home_try).visible();
            aq.id(R.id.submit_in_home_try).clicked(this);
        } else {
            aq.id(R.id.buy_in_blue).visible();
            aq.id(R.id.buy_in_blue).clicked(this);

        }

    }

    /**
     * Builds one horizontal RadioGroup per variant type, each holding one button per value with
     * the value as both text and tag. Left padding is 3% of a fixed width of 100, so (int) (0.03 *
     * 100) gives 3 pixels.
     */
    private void init(ViewGroup v) {
        Iterator it2 = extraVariantOptions.keySet().iterator();
        int width = 100;
        while (it2.hasNext()) {
            String variantType = (String) it2.next();
            LinearLayout mainlistLayout = new LinearLayout(getActivity());
            mainlistLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams mainlistLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mainlistLayout.setLayoutParams(mainlistLayoutParams);
            mainlistLayout.setPadding((int) (0.03 * width), 0, 0, 0);
            LinearLayout.LayoutParams radioGroupParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ArrayList<String> variantValues = extraVariantOptions.get(variantType);
            RadioButton rb[] = new RadioButton[variantValues.size()];
            RadioGroup rg = new RadioGroup(getActivity());
            rg.setLayoutParams(radioGroupParams);
            rg.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < variantValues.size(); i++) {
                Log.w(variantType, variantValues.get(i));
                rb[i] = new RadioButton(getActivity());
                rb[i].setText(variantValues.get(i));
                rb[i].setTag(variantValues.get(i));
                rg.addView(rb[i]);
            }
            mainlistLayout.addView(rg);
            v.addView(mainlistLayout);
        }
    }

    /**
     * Adds the size spinner first, then one per extra variant type, and preselects each from the
     * product's selected variant key. That key is split on underscores and consumed in order
     * through i, so a key such as 7_18K_Yellow selects size 7, then 18K for the first extra type
     * and Yellow for the second.
     */
    private void init1(ViewGroup v) {
        // Stays empty when no variant is selected, and then every spinner starts at index 0.
        String[] preSelectOptions = {};
        if (product.getSelectedVariantData() != null)
            preSelectOptions = product.getSelectedVariantData().getVariantKey().split("_");
        int i = 0;
        // Only size names feed the spinner, so the size part of a variant key must equal a name
        // exactly for indexOf to find it.
        Iterator<SizeOption> it = Arrays.asList(product.getSizes()).iterator();
        ArrayList<String> sizes = new ArrayList<>();
        while (it.hasNext()) {
            sizes.add(it.next().getName());
        }

        if (preSelectOptions.length == 0)
            addSpinner(v, "Size", sizes, 0);
        else {
            // The i++ here moves past the size part, so the loop below starts at the first extra
            // value.
            addSpinner(v, "Size", sizes, sizes.indexOf(preSelectOptions[i++]));
        }
        Iterator it2 = extraVariantOptions.keySet().iterator();
        while (it2.hasNext()) {
            String variantType = (String) it2.next();
            if (preSelectOptions.length == 0)
                addSpinner(v, variantType, extraVariantOptions.get(variantType), 0);
            else
                addSpinner(v, variantType, extraVariantOptions.get(variantType), extraVariantOptions.get(variantType).indexOf(preSelectOptions[i++]));
        }
    }

    /**
     * Returns i + 1 when preselection values exist and i unchanged otherwise.
     */
    private int getSelectedIndex(String[] preSelectOptions, int i) {
        if (preSelectOptions.length != 0) {
            i++;
        }
        return i;
    }

    /**
     * Adds one row holding a label and a spinner over arrayList, selecting index i. The label
     * turns underscores into spaces and capitalises the first letter, so metal_purity becomes
     * Metal purity, while the spinner tag keeps the raw variantType.
     */
    private void addSpinner(ViewGroup parent, String variantType, ArrayList<String> arrayList, int i) {
        LinearLayout mainlistLayout = new LinearLayout(getActivity());
        mainlistLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView textView = new TextView(getActivity());
        // The size is converted from 10 dp to pixels and set in pixel units, so it scales with
        // screen density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(getActivity(), 10));
        String text = variantType.replaceAll("_", " ");
        text = text.substring(0, 1).toUpperCase() + text.substring(1, text.length());
        textView.setText(text);
        // TableRow.LayoutParams extends LinearLayout.LayoutParams; width 0 with weight 3 on both
        // the label and the spinner splits the row into equal halves.
        textView.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        textView.setPadding(10, 10, 30, 10);
        mainlistLayout.addView(textView);
        LinearLayout.LayoutParams mainlistLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mainlistLayout.setLayoutParams(mainlistLayoutParams);
        mainlistLayout.setPadding(3, 0, 0, 0);

        Spinner sp = new Spinner(getActivity());
        // findViewWithTag in getSelectedVariantName depends on this tag being exactly the variant
        // type string, which is Size for the size spinner.
        sp.setTag(variantType);
        sp.setBackgroundResource(R.drawable.rectangle_edit_text2);
        sp.setOnItemSelectedListener(this);
        sp.setLayoutParams(new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, arrayList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(spinnerArrayAdapter);
        // With the listener already attached, the initial selection can fire onItemSelected, which
        // fills in the price for the preselected variant.
        sp.setSelection(i);
        mainlistLayout.addView(sp);
        parent.addView(mainlistLayout);
    }


    /**
     * Ignores which spinner changed and rebuilds the whole key from every spinner. The built
     * string ends with an underscore and split drops the trailing empty piece. With two extra
     * types, 7_18K_Yellow_ yields three parts, passes the check and is trimmed to 7_18K_Yellow
     * before the lookup. A value that itself contains an underscore changes the count and skips
     * the update.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        View v = getView();
        String s = getSelectedVariantName(v);
        if (s.split("_").length == extraVariantOptions.size() + 1) {
            s = s.substring(0, s.length() - 1);
            VariantData variantData = findTheVariant(s);
            if (variantData != null) {
                ((TextView) v.findViewById(R.id.price_in_bluestone)).setText("Rs. " + variantData.getPrice());
                // Equal prices hide the original price; otherwise it is shown struck through next
                // to the current price.
                if (variantData.getPrice() == variantData.getOriginalPrice())
                    v.findViewById(R.id.original_price_in_bluestone).setVisibility(View.GONE);
                else {
                    TextView tv = ((TextView) v.findViewById(R.id.original_price_in_bluestone));
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("Rs. " + variantData.getOriginalPrice());
                    tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                HashMap<String, Integer> priceBreakUp = variantData.getPriceBreakUp();
                // When every entry is zero the string stays empty and the breakup label keeps
                // whatever text it had.
                if (priceBreakUp != null) {
                    // Entries with a zero value are left out and the rest are joined as key : Rs.
                    // value , in the HashMap's own order, so {Gold=5000, Stone=0} gives Gold : Rs.
                    // 5000 , before trimming.
                    String priceBreakUpString = "";
                    Iterator it = priceBreakUp.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        if (!"0".equals(priceBreakUp.get(key).toString()))
                            priceBreakUpString += key + " : Rs. " + priceBreakUp.get(key).toString() + " , ";
                    }
                    // drop the trailing separator
                    if (priceBreakUpString.length() >= 2)
                        ((TextView) v.findViewById(R.id.price_break_up)).setText(priceBreakUpString.substring(0, priceBreakUpString.length() - 2));
                }
            }
        }

    }

    /**
     * Looks up the exact joined key, such as 7_18K_Yellow; a null result leaves onItemSelected and
     * onClick without any effect.
     */
    private VariantData findTheVariant(String str) {
        return product.getVariantsData().get(str);
    }


    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Rebuilds the key from the spinners and drops its trailing underscore, which
     * getSelectedVariantName always adds after the size value. No button does anything when no
     * variant matches the current choices.
     */
    @Override
    public void onClick(View view) {
        String s = getSelectedVariantName(getView());
        s = s.substring(0, s.length() - 1);
        String selectedVariant = null;
        VariantData variantData = findTheVariant(s);
        if (variantData != null) {
            selectedVariant = variantData.getVariantId();
            switch (view.getId()) {
                case R.id.submit_in_call_to_buy:
                    String name = ((EditText) getView().findViewById(R.id.person_name)).getText().toString();
                    String mobileNo = ((EditText) getView().findViewById(R.id.person_mobile_no)).getText().toString();
                    // Rejects names shorter than 3 characters and numbers that are not exactly 10
                    // characters long; break skips the request and leaves the form as it is.
                    if (name.length() < 3 || mobileNo.length() != 10) {
                        Toast.makeText(getActivity(), "Please enter the valid data", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Properties headers = new Properties();
                    JSONObject formData = new JSONObject();
                    try {
                        // The email comes from shared preferences and is sent with both checkout
                        // forms.
                        formData.put("email", SharedPref.getInstance().getPref("email").toString());
                        // checkout_type is what tells the shared endpoint this is a call-to-buy
                        // request; the home-trial branch sends home_trial to the same URL and adds
                        // a city.
                        formData.put("checkout_type", "call_to_buy");
                        formData.put("variant_id", selectedVariant);
                        formData.put("name", name);
                        formData.put("phone", mobileNo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    headers.setProperty("Content-Type", "application/json");
                    // 1 = POST
                    HttpClientHelper.getInstance().request(1, "shopping_cart/" + product.getSlug() + "/call_to_buy_or_home_trial.json", headers, formData.toString(), this);
                    // Shown after the request is issued; callback hides it again for any status
                    // code.
                    getView().findViewById(R.id.bluestone_loading).setVisibility(View.VISIBLE);
                    break;
                case R.id.submit_in_home_try:
                    String name1 = ((EditText) getView().findViewById(R.id.person_name_for_home_try)).getText().toString();
                    String mobileNo1 = ((TextView) getView().findViewById(R.id.person_mobile_no_for_home_try)).getText().toString();
                    String city = ((TextView) getView().findViewById(R.id.city_for_home_try)).getText().toString();
                    // Same checks as call-to-buy, plus a city of at least 3 characters.
                    if (name1.length() < 3 || city.length() < 3 || mobileNo1.length() != 10) {
                        Toast.makeText(getActivity(), "Please enter the valid data", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    JSONObject formData1 = new JSONObject();
                    try {
                        formData1.put("email", SharedPref.getInstance().getPref("email").toString());
                        formData1.put("checkout_type", "home_trial");
                        formData1.put("variant_id", selectedVariant);
                        formData1.put("name", name1);
                        formData1.put("phone", mobileNo1);
                        formData1.put("city", city);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Properties headers1 = new Properties();
                    headers1.setProperty("Content-Type", "application/json");
                    HttpClientHelper.getInstance().request(1, "shopping_cart/" + product.getSlug() + "/call_to_buy_or_home_trial.json", headers1, formData1.toString(), this);
                    getView().findViewById(R.id.bluestone_loading).setVisibility(View.VISIBLE);
                    break;

                // Needs no form: the variant id goes straight to the host's cart, and the cast
                // requires the host activity to be a HomeActivity.
                case R.id.buy_in_blue:
                    ((HomeActivity) getActivity()).showCart(selectedVariant);
                    Log.w("selectedVariant", selectedVariant);
                    break;
            }
        }
    }

    /**
     * Reads each spinner by its tag and puts an underscore after each selected value, size first
     * and then the extra types in keySet order, so size 7 with metal 18K gives 7_18K_. Because of
     * the trailing underscore, callers cut the last character before a lookup.
     */
    private String getSelectedVariantName(View v) {
        String s = "";
        Spinner spinner = (Spinner) v.findViewWithTag("Size");
        s = spinner.getSelectedItem().toString() + "_";
        Iterator it = extraVariantOptions.keySet().iterator();
        while (it.hasNext()) {
            String variantType = (String) it.next();
            Spinner sp = (Spinner) v.findViewWithTag(variantType);
            s += sp.getSelectedItem().toString();
            s += "_";
        }

        return s;
    }

    /**
     * A 200 reply shows the configured checkout message, or the built-in default when none is
     * configured, and pops this fragment off the back stack; any other code shows a short network
     * error toast.
     */
    @Override
    public void callback(String url, String jsonStr, AjaxStatus status, Properties extraProps) {
        if (status.getCode() == 200) {
            Toast.makeText(getActivity(), AppConfig.getInstance().get("bluestone_checkout_message",
                    "Thank you! Our jewellery consultant will soon get in touch with you."), Toast.LENGTH_LONG)
                    .show();
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            Toast.makeText(getActivity(), "Network error:", Toast.LENGTH_SHORT).show();
        }
        // popBackStack only schedules the pop, so the view still exists here and the loading
        // indicator is hidden in both outcomes.
        getView().findViewById(R.id.bluestone_loading).setVisibility(View.GONE);
    }

    @Override
    public void onError(String url, String message, AjaxStatus status) {

    }
}
