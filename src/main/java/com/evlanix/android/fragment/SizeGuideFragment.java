/*
 * Fetches a product's sizing guide and renders it as an image above a table with one header row
 * and one row per size. The class is its own HTTP callback: onViewCreated requests
 * "/products/<permalink>/sizing_guide.json", and callback parses "picture", "headers" and "rows"
 * and builds the TableRows and TextViews by hand. onError does nothing.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FontChanger;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SizeGuideFragment extends VoonikDialogFragment implements CallbackWrapperStack.CallbackWrapper {

    /**
     * Used when the framework recreates the dialog; no product or layout is passed to the base.
     */
    public SizeGuideFragment() {
    }

    public SizeGuideFragment(ProductDetailsFragment productDetailsFragment){
        super(productDetailsFragment,R.layout.size_guide,productDetailsFragment.getClickListener());
        setWidth(-1);
    }

    public SizeGuideFragment(NewProductDetailsFragment productDetailsFragment){
        super(productDetailsFragment,R.layout.size_guide,productDetailsFragment.getClickListener());
        setWidth(-1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The product comes from the base dialog; a permalink such as "blue-kurta" gives
        // "/products/blue-kurta/sizing_guide.json".
        Product product = getSelectedProduct();
        HttpClientHelper.getInstance().request(0, "/products/" + product.getPermalink() + "/sizing_guide.json", null, null, this);
    }

    @Override
    public void callback(String url, String jsonString, AjaxStatus status, Properties finalParams) {
        Log.d(null, "jsonObject : " + jsonString);
        // The response can arrive after the dialog has closed; with no view or activity there is
        // nothing to draw into.
        if (getView() == null || getActivity() == null) return;
        if (jsonString != null) {
            try {
                AQuery aq = new AQuery(getView());

                JSONObject sizeChartRes = new JSONObject(jsonString);
                // The spinner is hidden only after the JSON parses, so a parse failure leaves it
                // showing.
                aq.id(R.id.progressSpinner).gone();
                // Loads the picture with file caching only, fades it in and keeps its aspect
                // ratio.
                aq.id(R.id.size_guide_image).image(sizeChartRes.getString("picture"), false, true, 0, 0, null, AQuery.FADE_IN, AQuery.RATIO_PRESERVE);
                TableLayout table = ((TableLayout) getView().findViewById(R.id.size_guide_table));
                table.setVisibility(View.VISIBLE);
                // The application context builds the cells so they do not hold the activity.
                Context con = getActivity().getApplicationContext();
                JSONArray rows = sizeChartRes.getJSONArray("rows");
                JSONArray headers = sizeChartRes.getJSONArray("headers");
                Typeface tf = FontChanger.getTypeface("Titillium.otf", con);

                // With no rows, not even the header row is added, although the table was already
                // made visible.
                if (rows.length() > 0) {

                    TableRow row1 = new TableRow(con);
                    for (int index = 0; index < headers.length(); index++) {
                        TextView tv = new TextView(con);

                        String str = headers.getString(index);
                        if (str == null) str = "";
                        // The text breaks after the first word and the remaining words are joined
                        // with no space: "Chest Size" becomes "Chest<br>Size" and "Waist in cm"
                        // becomes "Waist<br>incm".
                        String[] strings = str.split(" ");
                        str = strings[0] + "<br>";
                        if (strings.length > 1) {
                            for (int i = 1; i < strings.length; i++) {
                                str += strings[i];
                            }

                        }

                        tv.setText(Html.fromHtml(str));
                        // dpToPixel scales by screen density, so padding looks the same across
                        // displays.
                        int padding_10 = DisplayUtils.dpToPixel(10, con);
                        int padding_4 = DisplayUtils.dpToPixel(4, con);
                        tv.setPadding(padding_10, padding_4, padding_10, padding_4);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv.setTypeface(tf);
                        tv.setTextColor(Color.parseColor("#001000"));
                        tv.setTypeface(tf);
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        tv.setBackgroundResource(R.drawable.table_cell);
                        row1.addView(tv);
                    }
                    table.addView(row1);

                    for (int rowCount = 0; rowCount < rows.length(); rowCount++) {
                        JSONArray row = rows.getJSONArray(rowCount);
                        TableRow tr1 = new TableRow(con);
                        // Each data row reads as many cells as there are headers; a shorter row
                        // throws JSONException and leaves the table partly built.
                        for (int index = 0; index < headers.length(); index++) {
                            TextView tv = new TextView(con);
                            tv.setText(row.getString(index));
                            tv.setTextColor(Color.parseColor("#001000"));
                            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            tv.setTypeface(tf);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv.setBackgroundResource(R.drawable.table_cell);

                            // Data cells get less side padding than header cells (2 dp against 10
                            // dp) so more columns fit.
                            int padding_2 = DisplayUtils.dpToPixel(2, con);
                            int padding_5 = DisplayUtils.dpToPixel(5, con);
                            tv.setPadding(padding_2, padding_5, padding_2, padding_5);
                            tr1.addView(tv);
                        }
                        table.addView(tr1);

                    }

                }

            } catch (JSONException e) {
                // A parse error is only logged; the user sees no message.
                e.printStackTrace();
            }
        }
        AQuery aq = new AQuery(getView());
    }

    @Override
    public void onError(String url, String jsonString, AjaxStatus status) {

    }
}
