/*
 * Handles clicks on two product controls, taking the product id from the clicked view's tag. The
 * add path builds a chooser from allCollection, which the constructor reads from AppConfig under
 * "all_collections" and which addNewCollection appends to once the server accepts a new name. The
 * remove path first asks the server which collections hold the product and stores their names and
 * ids in two parallel arrays. It then shows them in a dialog whose selection posts a removal.
 * Every request goes through HttpClientHelper with a JSON content type, and each reply is judged
 * by its "status" field and reported with a Toast.
 */
package com.evlanix.android.listener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.JSONUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListener implements View.OnClickListener {

	/**
	 * Holds the last "collection_data" array returned for a product being removed. It is
	 * overwritten on each Success reply and left as it was otherwise.
	 */
	private JSONArray productCollection;

	/**
	 * Kept parallel to removeCollectionNames: index j of both comes from element j of
	 * productCollection, so a dialog position selects the matching id. Both are set to null after
	 * a non-Success reply.
	 */
	String[] removeCollectionIds;
	String[] removeCollectionNames;
	LayoutInflater inflater = null;

	/**
	 * The inflater is kept only to build the new-collection form. allCollection is read from
	 * AppConfig just once, here; setAllCollection can replace it later.
	 */
	public CollectionListener(LayoutInflater inflater) {
		this.inflater = inflater;
		allCollection = (ArrayList) AppConfig.getInstance().getObject(
				"all_collections");
	}

	@Override
	public void onClick(View v) {
		// Any other view id is ignored. Both handlers unbox the view's tag as the product id, so
		// the tag must be an Integer.
		switch (v.getId()) {
		case R.id.remove_collection_product:
			handleRemoveFromCollection(v);
			break;
		case R.id.add_collections:
			handleAddToCollection(v);
			break;
		}
	}

	private void handleRemoveFromCollection(final View v) {
		// A null tag or a tag that is not an Integer throws here, before any request is sent.
		final int collectionProductId = (int) v.getTag();
		Properties cloneHeaders = new Properties();
		cloneHeaders.setProperty("Content-Type", "application/json");
		// Get products collections data for current product to be removed
		HttpClientHelper
				.getInstance()
				.request(0,
						"products_display_collections.json?product_id="
								+ collectionProductId,
						cloneHeaders,
						null,
						new CallbackWrapperStack.CallbackWrapper() {
							@Override
							public void callback(String url, String object,
									AjaxStatus status, Properties headers) {
								// A parse failure, such as a missing "status" key or a body that
								// is not JSON, jumps to the catch. That catch shows the
								// network-error Toast instead of any dialog.
								try {
									JSONObject jo = JSONObjectInstrumentation.init(object);
									// When the status is not "Success", both remove arrays are
									// cleared, and the dialog step below still runs.
									if (jo.getString("status").equals("Success")) {
										productCollection = jo.getJSONArray("collection_data");
										// Add all collection and their Ids in
										// corresponding arrays
										removeCollectionNames = new String[productCollection.length()];
										removeCollectionIds = new String[productCollection.length()];
										// A malformed element is logged and skipped, which leaves
										// null at index j in both arrays; the later elements are
										// still read.
										for (int j = 0; j < productCollection.length(); j++) {
											try {
												// Each element nests its fields under
												// "products_display_collection". getJSONObject
												// throws when that key is missing, while optString
												// does not throw when a field is absent.
												removeCollectionNames[j] = productCollection.getJSONObject(j).getJSONObject("products_display_collection").optString("collection_name");
												removeCollectionIds[j] = productCollection.getJSONObject(j).getJSONObject("products_display_collection").optString("collection_id");
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} else {
										removeCollectionNames = null;
										removeCollectionIds = null;
									}
									// The dialog method turns both null arrays and empty arrays
									// into a "Not Added to any collection." Toast.
									displayRemoveFromCollectionDialog(v,collectionProductId);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(v.getContext(),"Network error: Please try again later.", Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onError(String url, String error,
									AjaxStatus status) {

							}

						});
	}

	/**
	 * Expected to hold HashMaps with "collection_name" and "collection_id" keys.
	 * handleAddToCollection reads it and addNewCollection's callback appends to it.
	 */
	private ArrayList allCollection;

	private void handleAddToCollection(final View v) {
		final int productIdValue = (int) v.getTag();
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle("Choose Collection");
		// The list is copied from its last element back to its first, so the most recently
		// appended collection is listed first. For a list [A, B, C], the dialog shows C, B, A, and
		// tapping position 0 passes C's id.
		final String[] collectionNames = new String[allCollection.size()];
		final String[] collectionIds = new String[allCollection.size()];
		Log.d("All Collections data", "" + allCollection);
		int i = 0;
		for (int j = allCollection.size() - 1; j >= 0; j--) {
			try {
				// Concatenating with "" turns a missing key into the text "null" rather than
				// throwing at this point.
				collectionNames[i] = ""
						+ ((HashMap) allCollection.get(j))
								.get("collection_name");
				collectionIds[i] = ""
						+ ((HashMap) allCollection.get(j)).get("collection_id");
				// i moves on only after both slots are filled, so a failed entry leaves null slots
				// at the end of the arrays while the later entries still pack from the front.
				i++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		builder.setItems(collectionNames, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item
				dialog.dismiss();
				// Ids are kept as strings and parsed only on selection; text that is not a decimal
				// integer throws NumberFormatException here.
				int collectionId = Integer.parseInt(collectionIds[which]);
				int productId = productIdValue;
				addProductToCollection(collectionId, productId, v);
			}
		});

		// Opens a second dialog with a name field instead of choosing an existing collection.
		builder.setPositiveButton("Add New Collection",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Display Dialog with New Collection name
						// Create an instance of AlertDialog.Builder
						// wtih options to add new collection
						AlertDialog.Builder builderCollection = new AlertDialog.Builder(
								v.getContext());

						// Pass null as the parent view because its
						// going in the dialog layout
						final View vCollection = inflater.inflate(
								R.layout.add_new_collection, null);
						// Inflate and set the layout for the dialog

						builderCollection
								.setView(vCollection)
								.setTitle("Add Your New Collection ")
								.setCancelable(false)
								// Add action buttons
								.setPositiveButton("Add",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {

												// The field is looked up in the inflated form,
												// because it belongs to the dialog layout and not to
												// the clicked view.
												EditText ed = (EditText) vCollection
														.findViewById(R.id.new_collection_name);
												// Add a new collection
												String newCollection = ed
														.getText()
														.toString().trim();
												// Because of trim(), a name made only of spaces
												// counts as empty and gets the prompt instead of a
												// request.
												if (newCollection != null
														&& !newCollection
																.isEmpty()) {
													// The open chooser is not rebuilt. The new
													// collection shows only the next time the add dialog
													// is built, after the callback has appended it.
													addNewCollection(
															newCollection, v);
												} else {
													Toast.makeText(
															v.getContext(),
															"Please enter the collection name",
															Toast.LENGTH_LONG)
															.show();
												}

											}
										})

								.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog dialogCollection = builderCollection
								.create();
						dialogCollection.show();
					}
				})

		// Set the action buttons
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// Get the AlertDialog from create()
		AlertDialog dialog = builder.create();

		dialog.show();
	}

	private void displayRemoveFromCollectionDialog(final View v,
			final int collectionProductId) {
		// A product that belongs to no collection gets the Toast whether the lookup failed or
		// returned an empty array.
		if(removeCollectionNames!=null && removeCollectionNames.length != 0 ) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(
				v.getContext());
		final String[] collectionIds = removeCollectionIds;
		builder1.setTitle("Remove product from collection");
		// Attach dialog box to every collection
		builder1.setItems(removeCollectionNames,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// The 'which' argument contains the index
						// position
						// of the selected item
						// delete the current product with selected
						// collection id
						dialog.dismiss();
						// Reads the ids captured when this dialog was built, matching the names
						// it shows.
						int collectionId = Integer
								.parseInt(collectionIds[which]);
						int productId = collectionProductId;
						removeProductFromCollection(collectionId,
								productId, v);

					}
				});

		// Get the AlertDialog from create()
		AlertDialog removeDialog = builder1.create();
		removeDialog.show();
		}
		else
		{
			Toast.makeText(v.getContext(),"Not Added to any collection.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The list must be non-null before an add click, since handleAddToCollection reads its size
	 * directly.
	 */
	public void setAllCollection(ArrayList collection) {
		this.allCollection = collection;

	}

	public ArrayList getAllCollection() {

		return this.allCollection;
	}

	/**
	 * Posts collection_id and product_id as JSON. Every status other than "Success" is shown as
	 * "Product Already Added", so all refusals read the same way.
	 */
	private void addProductToCollection(int collectionId, int productId,
			final View v) {
		JSONObject jObject = new JSONObject();

		try {
			jObject.put("collection_id", collectionId);
			jObject.put("product_id", productId);
			Properties cloneHeaders2 = new Properties();
			cloneHeaders2.setProperty("Content-Type", "application/json");
			// jObject is always a JSONObject here, so the body is always produced by the
			// instrumented toString.
			HttpClientHelper
					.getInstance()
					.request(
							1,
							"products_display_collections.json",
							cloneHeaders2,
							(jObject instanceof JSONObject ? JSONObjectInstrumentation
									.toString(jObject) : jObject.toString()),
							new CallbackWrapperStack.CallbackWrapper() {
								@Override
								public void callback(String url, String object,
										AjaxStatus status, Properties headers) {
									try {
										// A reply that cannot be parsed gives the network-error
										// Toast.
										JSONObject jo = JSONObjectInstrumentation.init(object);
										if (jo.getString("status").equals(
												"Success")) {
											Toast.makeText(v.getContext(),
													"Product Successfully Added", Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(v.getContext(),
													"Product Already Added", Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										Toast.makeText(v.getContext(),
												"Network error: Please try again later.", Toast.LENGTH_LONG).show();
									}
								}

								@Override
								public void onError(String url, String error,
										AjaxStatus status) {

								}

							});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts only the name. On Success, the server's "new_collection" object is converted to a map
	 * and appended to allCollection. Because the chooser reads back to front, it is listed first
	 * next time.
	 */
	private void addNewCollection(final String name, final View v) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("collection_name", name);
			Properties cloneHeaders2 = new Properties();
			cloneHeaders2.setProperty("Content-Type", "application/json");
			HttpClientHelper
					.getInstance()
					.request(
							1,
							"display_collections.json",
							cloneHeaders2,
							(jObject instanceof JSONObject ? JSONObjectInstrumentation
									.toString(jObject) : jObject.toString()),
							new CallbackWrapperStack.CallbackWrapper() {
								@SuppressWarnings("unchecked")
								@Override
								public void callback(String url, String object,
										AjaxStatus status, Properties headers) {
									try {
										JSONObject jo = JSONObjectInstrumentation.init(object);
										if (jo.getString("status").equals(
												"Success")) {
											JSONObject newCollection = jo
													.getJSONObject("new_collection");
											// If the converted result is not a HashMap, the
											// ClassCastException goes to the catch below and
											// nothing is appended.
											final HashMap<String, String> collectionData = (HashMap<String, String>) JSONUtil
													.fromJson(newCollection);
											allCollection.add(collectionData);
											Toast.makeText(v.getContext(),
													"Collection Successfully Added", Toast.LENGTH_LONG).show();

										} else {
											Toast.makeText(v.getContext(),
													"Collection Already Added", Toast.LENGTH_LONG).show();
										}

									} catch (Exception e) {
										// A parse failure in this callback is only logged; no
										// Toast is shown.
										e.printStackTrace();
									}
								}

								@Override
								public void onError(String url, String error,
										AjaxStatus status) {
								}

							});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Sends the id under "display_collection_id", whereas the add request uses "collection_id".
	 * Every status other than "Success" is shown as "Product Already Removed".
	 */
	private void removeProductFromCollection(int collectionId, int productId,
			final View v) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("display_collection_id", collectionId);
			jObject.put("product_id", productId);
			Properties cloneHeaders3 = new Properties();
			cloneHeaders3.setProperty("Content-Type", "application/json");
			HttpClientHelper
					.getInstance()
					.request(
							1,
							"products_display_collections/remove_collection_product.json",
							cloneHeaders3,
							(jObject instanceof JSONObject ? JSONObjectInstrumentation
									.toString(jObject) : jObject.toString()),
							new CallbackWrapperStack.CallbackWrapper() {
								@Override
								public void callback(String url, String object,
										AjaxStatus status, Properties headers) {
									try {
										JSONObject jo = JSONObjectInstrumentation.init(object);
										if (jo.getString("status").equals(
												"Success")) {
											Toast.makeText(v.getContext(),
													"Product Successfully Removed", Toast.LENGTH_LONG).show();
										} else {
											Toast.makeText(v.getContext(),
													"Product Already Removed", Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										Toast.makeText(v.getContext(),
												"Network error: Please try again later.", Toast.LENGTH_LONG).show();
									}

								}

								@Override
								public void onError(String url, String error,
										AjaxStatus status) {

								}

							});

		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}
}
