/*
 * Draws each search suggestion row from cursor columns: the suggest_intent_query text is rendered
 * as HTML and the image column is loaded with AQuery. The suggest_intent_data column selects a
 * style: "Head" rows become bold grey headers without an image, "Search" rows show plain text
 * without an image, and any other value shows the image beside plain text.
 */
package com.evlanix.android.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.androidquery.AQuery;
import com.evlanix.android.R;

public class SearchSuggestionAdapter extends SimpleCursorAdapter {
	public SearchSuggestionAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	public void bindView(final View view, final Context context,
			Cursor cursor) {

		String suggestion = cursor.getString(cursor
				.getColumnIndex("suggest_intent_query"));
		AQuery mAq = new AQuery(view);
		// Each "span" in the suggestion becomes "strong" before HTML parsing, so highlighted parts
		// show in bold.
		mAq.id(R.id.search_suggestion_item_title).text(
				Html.fromHtml(suggestion.replace("span", "strong")));

		mAq.id(R.id.search_suggestion_item_image).image(cursor
				.getString(cursor.getColumnIndex("image")));

		mAq.id(R.id.search_suggestion_item_image).image(cursor
				.getString(cursor.getColumnIndex("image")));

		// Each branch sets the size, colour, typeface and image visibility, so nothing carries
		// over from the style a reused row had before.
		if (cursor.getString(cursor.getColumnIndex("suggest_intent_data"))
				.equals("Head")) {
			Log.d(null, cursor.getString(cursor
					.getColumnIndex("suggest_intent_data")));
			mAq.id(R.id.search_suggestion_item_title).typeface(Typeface.DEFAULT_BOLD);
			mAq.id(R.id.search_suggestion_item_title).textSize(17f);
			mAq.id(R.id.search_suggestion_item_title).textColor(Color.GRAY);
			mAq.id(R.id.search_suggestion_item_image).gone();
		} else if (cursor.getString(cursor.getColumnIndex("suggest_intent_data"))
				.equals("Search")) {
			mAq.id(R.id.search_suggestion_item_image).gone();
			mAq.id(R.id.search_suggestion_item_title).textSize(16f);
			mAq.id(R.id.search_suggestion_item_title).textColor(Color.rgb(17, 17, 17));
			mAq.id(R.id.search_suggestion_item_title).typeface(Typeface.DEFAULT);

		} else {
			mAq.id(R.id.search_suggestion_item_image).visible();
			Log.d(null, cursor.getString(cursor
					.getColumnIndex("suggest_intent_data")));
			mAq.id(R.id.search_suggestion_item_title).textSize(16f);
			mAq.id(R.id.search_suggestion_item_title).textColor(Color.rgb(17, 17, 17));
			mAq.id(R.id.search_suggestion_item_title).typeface(Typeface.DEFAULT);
		}

	}
}
