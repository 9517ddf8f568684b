/*
 * Shows a product's blurb in a dialog with a close icon and an optional title. renderData splits
 * the blurb on periods and rebuilds it as HTML, adding a double line break after every odd-indexed
 * piece. With more than four pieces, only the part captured early is displayed and the full HTML
 * is kept as the text view's tag. Otherwise the full text is shown and the view-more control is
 * hidden.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.model.Product;
import com.evlanix.android.util.ImageUtil;

@SuppressLint("ValidFragment")
public class BlurbFragment extends VoonikDialogFragment{
	
	private String title;

	public BlurbFragment() {
		
	}
	
	public BlurbFragment(ProductDetailsFragment productDetailsFragment, String title) {
		super(productDetailsFragment, R.layout.blurb_view, productDetailsFragment.getClickListener());
		setWidth(-1);
		this.title = title;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ImageUtil.loadImage(new AQuery(view).id(R.id.product_info_close), R.drawable.close_white);
	}

	@Override
	public void renderData() {
		Product product = getSelectedProduct();
		AQuery aq = new AQuery(getView());

		String halfBlurb = null;
		String[] sentences = product.getBlurb().split("\\.");
		StringBuilder blurb = new StringBuilder();
		for (int i = 0; i < sentences.length; i++) {
			if(sentences[i] != null && sentences[i].trim().length() > 0) {
				blurb.append(sentences[i]);
				blurb.append(". ");
				// Pieces A, B and C become A. B. <br><br>C. , so the breaks fall after every
				// second piece counting from index 0.
				if(i%2 == 1) {
					blurb.append("<br><br>");
				}
				// Snapshot after the first four pieces, or after the first non-blank one past them.
				if(halfBlurb == null && i >= 3) {
					halfBlurb = blurb.toString();
				}
			}
		}
		
		String fullBlurb = blurb.toString();
		// This count includes blank pieces, which the loop above skips.
		if(sentences.length > 4) {
			aq.id(R.id.blurb_text).text(Html.fromHtml(halfBlurb));
			aq.id(R.id.blurb_text).tag(fullBlurb);			
		} else {
			aq.id(R.id.blurb_text).text(Html.fromHtml(fullBlurb));
			aq.id(R.id.blurb_text_view_more).gone();
		}
		
		if(title != null) {
			aq.id(R.id.blurb_title).text(title);
		}
	}

}
