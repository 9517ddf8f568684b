/*
 * Shows the order line items a user picked for cancellation and, when they confirm, sends a cancel
 * request for them. The constructor stores the order JSON, the map of selected line-item ids, the
 * chosen reason, the payment mode and optional bank details. After the view exists,
 * setOrderCancelConfirmationData walks vendor_orders, then vendor_packages, then
 * vendor_order_line_items, adding one row per product entry of each selected item and collecting
 * the selected ids. It also wires Yes and No to one listener. Yes posts the JSON to
 * orders/<number>/cancel_order.json, shows the outcome in an alert and opens MyOrdersFragment; No
 * clears the selection and closes the dialog.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CancelOrderConfirmationDialogFragment extends VoonikDialogFragment{
	
	private JSONObject jsonObj;
	/**
	 * Keys are line-item ids compared as strings with each item's "id"; only entries whose value
	 * is "1" count as selected for cancellation.
	 */
	private HashMap<String,String> cancelledProduct;
	/**
	 * Reason text mapped to the user's comment; the Yes handler keeps whichever entry the loop
	 * reaches last, so in practice it holds one entry.
	 */
	private HashMap<String,String> canellationIssue;
	private String paymentMode;
	private JSONObject bankDetails;
	/**
	 * Static, so one value is shared by every instance; each selected item overwrites it, and the
	 * request sends whichever vendor order was matched last.
	 */
	static String vendorOrderId;
	/**
	 * Saved in onCreateView because product rows and the result dialog are inflated later, outside
	 * that callback.
	 */
	private LayoutInflater inflater;
	/**
	 * Guards the Yes/No listener against repeated taps while a request is pending.
	 */
	private boolean processingClick;
	
	/**
	 * Leaves jsonObj null, so onViewCreated immediately goes back instead of rendering.
	 */
	public CancelOrderConfirmationDialogFragment (){
		
	}
	
	public CancelOrderConfirmationDialogFragment(JSONObject jsonObj,HashMap cancelledProduct,HashMap canellationIssue,String paymentMode,JSONObject bankDetails)
	{
		// Casting null picks the ProductDetailsFragment overload of the parent constructor; no
		// product page and no click listener are passed.
		super((ProductDetailsFragment) null, R.layout.fragment_myorder_cancel_confirmation, null);
		this.jsonObj = jsonObj;
		this.cancelledProduct = cancelledProduct;
		this.canellationIssue = canellationIssue;
		this.paymentMode = paymentMode;
		this.bankDetails =bankDetails;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Without order data there is nothing to show, so the dialog backs out.
		if(jsonObj != null)
		{
			setOrderCancelConfirmationData();
		}
		else{
			getActivity().onBackPressed();
		}
		
	}
	
	public void setOrderCancelConfirmationData() {
		try
		{
			View view = getView(); 
			final AQuery aq = new AQuery(view);
			final String orderNumber = jsonObj.optString("number");
			// A missing array throws JSONException, which lands in the catch at the end; Yes and
			// No then never get listeners.
			JSONArray vendorOrder = jsonObj.getJSONArray("vendor_orders");
			final JSONArray cancelProductVendorLineItems = new JSONArray();
            
			// Counts rendered rows, one per product-recommendation entry, not one per line item.
			int cancelCount = 0;
			LinearLayout productView = (LinearLayout)(aq.id(R.id.product_order_info_details).getView());
			for(int i = 0;i< vendorOrder.length();i++)
            {
            	JSONObject vendorOrderDetails = vendorOrder.getJSONObject(i);
            	JSONArray vendorPackages = vendorOrderDetails.getJSONArray("vendor_packages");
            	for(int k = 0;k < vendorPackages.length();k++)
                {
                	JSONObject vendorPackageDetails = vendorPackages.getJSONObject(k);
                	JSONArray vendorOrderLineItems = vendorPackageDetails.getJSONArray("vendor_order_line_items");
                	for(int l = 0;l < vendorOrderLineItems.length();l++)
                    {
						JSONObject vendorOrderLineItemsDetails = vendorOrderLineItems.getJSONObject(l);
						final String  vendorLineItemId = vendorOrderLineItemsDetails.optString("id");
						// A linear scan over the selected ids; only a key equal to this item's id
						// goes on.
						Iterator<String> iter = cancelledProduct.keySet().iterator();
						while(iter.hasNext())
		        		{	
		        			String key = iter.next();
		        			if(key.equals(vendorLineItemId))
		        			{
		        				if( cancelledProduct.get(key).equals("1"))
		        				{
		        				   vendorOrderId = vendorOrderDetails.optString("id");
		        				   // The id must be a numeric string, since it is sent as an
		        				   // integer in line_items.
		        				   cancelProductVendorLineItems.put(Integer.parseInt(vendorLineItemId));
		                		   JSONArray productRecommendationData = vendorOrderLineItemsDetails.getJSONArray("get_product_recommendation_data");
		                		   for(int m = 0;m < productRecommendationData.length();m++)
			                       {
		                			   cancelCount = cancelCount + 1;
		                			   // Rows are inflated without a parent and then appended to
		                			   // the details layout in order.
		                			   View newView = inflater.inflate( R.layout.return_product_list_item, null, false);
		                			   productView.addView(newView);
		                			   AQuery aqNew = new AQuery(newView);
		                			   Log.d("CancelKay", key);
		                			   Log.d("CancelPacket", vendorLineItemId);
					        		   Log.d("newCount",cancelCount+"");
					        		   JSONObject productDetails = productRecommendationData.getJSONObject(m).getJSONObject("product");
					        		   ImageUtil.loadImage(aqNew.id(R.id.product_order_image),productDetails.optString("small_image_url"));
					        		   // The permalink stored as the tag is what the click handler
					        		   // reads to open the product page.
					        		   aqNew.id(R.id.product_order_image).tag(productDetails.optString("permalink"));
					        		   aqNew.id(R.id.product_order_image).clicked(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													((HomeActivity) getActivity()).showProductDetailsPage(v.getTag().toString(), false, true);
												}
										});
					        		   String brandData = productDetails.optString("brand_str").replace('_', ' ').toLowerCase();
							    	   // Capitalises only the first letter, e.g. "blue_sky"
							    	   // becomes "blue sky" and then "Blue sky". An empty
							    	   // brand_str is shown as it is.
							    	   final String brandName = brandData.isEmpty() ? brandData : brandData.substring(0, 1).toUpperCase().concat(brandData.substring(1, brandData.length()));
							    	   aqNew.id(R.id.product_brand_name).text(brandName);
					        		   // Names longer than 40 characters are cut, e.g. a
					        		   // 45-character name shows its first 40 characters plus
					        		   // "...".
					        		   final String s = productDetails.optString("name").length() > 40 ? productDetails.optString("name").substring(0, 40) + "..." : productDetails.optString("name");
					        		   aqNew.id(R.id.product_order_title).text(s);
					        		   aqNew.id(R.id.product_size).text(" " + vendorOrderLineItemsDetails.optString("size_str"));
					        		   aqNew.id(R.id.product_order_subtotal_price).text("Rs. " + vendorOrderLineItemsDetails.optString("price"));
	                			}
		         		    }
		        		  }
		        		}
					}
				}
			}
			// Only counts above one get the plural: 0 shows "0 item", 1 shows "1 item", 2 shows "2
			// items".
			if(cancelCount > 1)
			{
			    aq.id(R.id.cancel_item_count).text(cancelCount+" items");
	        }else{
	    	    aq.id(R.id.cancel_item_count).text(cancelCount+" item");
	        }
			// Reset on every render so a fresh dialog accepts the first tap.
			processingClick = false;
		 
			View.OnClickListener cancelListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Blocks repeat clicks. Only a failed cancel request resets the flag, so
					// Yes or No can be tapped again after an error.
					if(processingClick) { return; }
					processingClick = true;
					if(v.getId() == R.id.cancel_yes)
					{
						// Stays 0 when the chosen reason text is not found in reasonsData.
						int issueNo = 0;
						
						String issue = null;
						String issueComment = null;
						// Only the last entry the loop visits survives in issue and issueComment.
						for(String key: canellationIssue.keySet())
						{
							issue = key;
							issueComment = canellationIssue.get(key);
						} 
						// issue must be non-null here, so canellationIssue needs at least one
						// entry; the static reasonsData maps reason text to its numeric code as a
						// string.
						Iterator<String> iter = MyOrderCancelReturnExchangeFragment.reasonsData.keySet().iterator();
		        		while(iter.hasNext())
		        		{	
		        			String key = iter.next();
		        			if(issue.equals(key))
		        			{
		        				issueNo = Integer.parseInt(MyOrderCancelReturnExchangeFragment.reasonsData.get(key));
		        				break;
		        				
		        			}
		        		}
						try
						{
							
						JSONObject cancelOrderData = new JSONObject();
						cancelOrderData.put("order_no",orderNumber);
						cancelOrderData.put("vendor_order_id",vendorOrderId);
						cancelOrderData.put("payment_mode",paymentMode);
						cancelOrderData.put("reason",issueNo);
						cancelOrderData.put("state_description",issueComment);
						cancelOrderData.put("line_items",cancelProductVendorLineItems);
						// bank_details is included only when the caller supplied it.
						if(bankDetails != null)
						{
					     cancelOrderData.put("bank_details",bankDetails);
						}
						Properties headers = new Properties();
						headers.setProperty("Content-Type", "application/json");
						HttpClientHelper.getInstance().request(1,"orders/"+orderNumber+"/cancel_order.json",headers,cancelOrderData.toString(),
								new CallbackWrapperStack.CallbackWrapper() {
					
									@Override
									public void callback(String url, String string,
											AjaxStatus status,Properties headers) {
			                     String cancelStatus = "";
			                     try
			                     {
			                       JSONObject jsonObj = new JSONObject(string);
			                       
			                       // Any status other than "success" gets the failure text; both
			                       // outcomes still dismiss this dialog and show the result alert.
			                       if(jsonObj.getString("status").equals("success"))
			                       {
			                    	cancelStatus = "We\u2019re sorry you cancelled your order. We have thousands of other great products. Check them out.";
			                       }
			                       else
			                       {
			                    	   cancelStatus = " Item not able to cancel";  
			                       }
			                       dismiss();
			                       Context context = v.getContext();
			                       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			                       View newDialogCollectionView = inflater.inflate(R.layout.cancel_condition, null);
			                       AQuery cancelAq= new AQuery(newDialogCollectionView);
			                       cancelAq.id(R.id.cancel_condition_text_view).text(cancelStatus);
			                       alertDialogBuilder.setView(newDialogCollectionView);
			            		   alertDialogBuilder.setTitle("Order cancel status");
			                       alertDialogBuilder.setPositiveButton("OK",
			           					new DialogInterface.OnClickListener() {
			           						@Override
			           						public void onClick(DialogInterface dialog,int id) {
			           							dialog.cancel();
			           						}
			           					}).create();
			           			alertDialogBuilder.show();
			           			// After the alert, the screen is replaced with a new orders list
			           			// tagged "myOrder", whatever the outcome.
			           			MyOrdersFragment myOrdersFragment = new MyOrdersFragment();
			           			DisplayUtils.showFragment(getActivity(), myOrdersFragment, "myOrder");
			                     }
			                     catch(Exception ex)
			                     {
			                    	 // A reply that is not JSON or lacks "status" ends here;
			                    	 // processingClick is not reset on this path.
			                    	 Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
			                     }
									}
									
									@Override
									public void onError(String url, String message,
											AjaxStatus status) {
										// Only this path re-enables the buttons so the user can
										// retry.
										processingClick = false;
										Toast.makeText(v.getContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
									}
					
				   });
					// Tracked right after the request call, unconditionally, so the event is
					// logged whether or not the cancel succeeds.
					Map<String,String> values = new HashMap<String,String>();
					values.put("order_no", orderNumber);
					values.put("refund_through", paymentMode);
					values.put("state_description", issueComment);
					// String form of the id array, e.g. "[101,102]".
					values.put("line_items", cancelProductVendorLineItems + "");
					values.put("vendor_order_id", vendorOrderId);
					CommonAnalyticsUtil.getInstance().trackEvent("My Order Cancel", values);
								
            }
						catch(JSONException je)
						{
							je.printStackTrace();
						}
             }
					else{
						// No drops the selection before closing.
						cancelledProduct = null;
						dismiss();
					}	
			}	
		};
		// Both buttons share cancelListener, which branches on the clicked view's id.
		Button cancelYes = (Button) aq.id(R.id.cancel_yes).getView();
		Button cancelNo = (Button) aq.id(R.id.cancel_no).getView();
		cancelYes.setOnClickListener(cancelListener);	
		cancelNo.setOnClickListener(cancelListener);
		}
		catch(JSONException e)
		 {	
			e.printStackTrace();
		 }
		
		
	}
	
}
