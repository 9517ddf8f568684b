/*
 * Shows a product's sizing guide in a dialog. Once the view exists, it requests the sizing guide
 * for the product's permalink. The callback then hides the progress spinner, loads the guide
 * picture and builds a table: a header row from the headers array, then one row for each entry in
 * rows, with one cell per header. When rows is empty, the table is made visible but no rows are
 * added. A null body or a failed request leaves the spinner showing.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FontChanger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.model.ProductList;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
@Instrumented
public class EspecialSizeGuide extends VoonikDialogFragment implements CallbackWrapperStack.CallbackWrapper {
	/**
	 * Taken from the parent in the one-argument constructor; its permalink forms the request path
	 * in onViewCreated.
	 */
	ProductList.Product product;
	EspecialProductDetailsFragment especialProductDetailsFragment;
	
	public EspecialSizeGuide() {
	        
    }
	public EspecialSizeGuide(EspecialProductDetailsFragment eproductDetailsFragment) {
		super(eproductDetailsFragment, R.layout.size_guide, eproductDetailsFragment.getClickListener());
		this.product = eproductDetailsFragment.getProduct();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Properties header = null;
		// Example: permalink "blue-shirt" requests "/products/blue-shirt/sizing_guide.json".
		HttpClientHelper.getInstance().request(0, "/products/" + product.getPermalink() + 
				"/sizing_guide.json", header, null, this);
	}

	@Override
	public void callback(String url, String jsonObject, AjaxStatus status, Properties header) {
		// Logs the whole response body.
		Log.d(null, "jsonObject : " + jsonObject);
		if (null != jsonObject) {
			try {
				AQuery aq = new AQuery(getView());
				JSONObject jsonObjectInstrumentation = JSONObjectInstrumentation.init(jsonObject);
				aq.id(R.id.progressSpinner).gone();
				// The picture loads with a fade-in and keeps its aspect ratio.
				aq.id(R.id.size_guide_image).image(jsonObjectInstrumentation.getString("picture"), false, true, 0, 0, null, AQuery.FADE_IN, AQuery.RATIO_PRESERVE);
				TableLayout sizeGuideTable = (TableLayout) getView().findViewById(R.id.size_guide_table);
				// The table is made visible before any rows are added, so it is also visible when
				// rows is empty.
				sizeGuideTable.setVisibility(View.VISIBLE);
				Context context = getActivity().getApplicationContext();
				JSONArray rows = jsonObjectInstrumentation.getJSONArray("rows");
				JSONArray headers = jsonObjectInstrumentation.getJSONArray("headers");
				Typeface typeFace = null;
				TableRow tr = null;
				// One typeface is used for header and data cells alike.
				typeFace = FontChanger.getTypeface("Titillium.otf", context);
				// The header row is built only when there is at least one data row.
				if (rows.length() > 0) {
					tr = new TableRow(context);
					String[] splitHeader;
					for (int i = 0; i < headers.length(); i++) {
						TextView tv = new TextView(context);
						String text = headers.getString(i);
						if (text == null) {
							text = "";
						}
						// First word on its own line, the remaining words joined after it
						splitHeader = text.split(" ");
						// Example: "Waist Size Inches" becomes "Waist<br>SizeInches", since the
						// later words are added without spaces; a single word such as "Size"
						// becomes "Size<br>".
						String header1 = splitHeader[0] + "<br>";
						if (splitHeader.length > 1) {
							for (int k = 1; k < splitHeader.length; k++) {
								header1 += splitHeader[k];
							}
						}
						tv.setText(Html.fromHtml(header1));
						// Header cells get 10dp horizontal and 4dp vertical padding; data cells
						// below use 2dp and 5dp.
						int paddingPixels1 = DisplayUtils.dpToPixel(10, context);
						int paddingPixels2 = DisplayUtils.dpToPixel(4, context);
						tv.setPadding(paddingPixels1, paddingPixels2, paddingPixels1, paddingPixels2);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						tv.setTypeface(typeFace);
						tv.setTextColor(Color.parseColor("#001000"));
						tv.setTypeface(typeFace);
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.table_cell);
						tr.addView(tv);
					}
					sizeGuideTable.addView(tr);
					for (int i = 0; i < rows.length(); i++) {
						JSONArray row = rows.getJSONArray(i);
						tr = new TableRow(context);
						// Each row is read for exactly headers.length() cells. A shorter row makes
						// getString throw and ends table building, and extra cells in a longer row
						// are ignored.
						for (int j = 0; j < headers.length(); j++) {
							TextView tv = new TextView(context);
							tv.setText(row.getString(j));
							tv.setTextColor(Color.parseColor("#001000"));
							tv.setGravity(Gravity.CENTER);
							tv.setTypeface(typeFace);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							tv.setBackgroundResource(R.drawable.table_cell);
							int paddingPixels1 = DisplayUtils.dpToPixel(2, context);
							int paddingPixels2 = DisplayUtils.dpToPixel(5, context);
							tv.setPadding(paddingPixels1, paddingPixels2, paddingPixels1, paddingPixels2);
							tr.addView(tv);
						}
						sizeGuideTable.addView(tr);
					}
				}
			} catch (JSONException e) {
				// Rows added before the failure stay in the table. The spinner stays only if the
				// failure happened before it was hidden.
				e.printStackTrace();
			}
		}
		new AQuery(getView());
	}

	@Override
	public void onError(String url, String jsonObject, AjaxStatus ajax) {

	}
	

}
