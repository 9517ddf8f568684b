/*
 * Converts one order-list JSON response into an Order model made of nested lists. parseOrderList
 * walks the top-level arrays in a fixed order: "results", "allmyorders", "cancel_reasons",
 * "return_reasons", and "exchange_reasons" only when that key exists. Each finished list goes to
 * its Order setter before the next section starts. Within "allmyorders" it descends through
 * customer order, ship address, vendor orders, refund data, packages, tracking details, line
 * items, product data and progress state. Vendor order entries in that branch are emitted once per
 * line item as clones of a partly built object, each with its own current line item and, when
 * adjustments exist, a recomputed price.
 */
package com.evlanix.android.orders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so each call works only on its argument and on the objects it creates.
 */
public class ParseOrderData {

    /**
     * Builds and returns a new Order from response. Every array read with optJSONArray and then
     * looped over must be present, because optJSONArray yields null for a missing or non-array key
     * and calling length() on null throws NullPointerException, which is in the throws clause.
     * Nested objects read with optJSONObject and then dereferenced must be present for the same
     * reason. Missing scalar fields fall back to the org.json defaults instead, such as 0 for
     * optInt and false for optBoolean.
     */
    public static Order parseOrderList(JSONObject response) throws JSONException, IllegalAccessException, InstantiationException, NullPointerException {

        // Loop counters shared by the top-level, vendor order and package loops. Each for
        // statement reassigns them, so no value carries over between sections.
        int i;
        int j;
        int k;

        Order orderList = new Order();

        // Required: a missing "results" array fails at the length() call below.
        JSONArray results_json = response.optJSONArray("results");
        ArrayList<Order.Results> resultslist = new ArrayList<Order.Results>();
        // Each results element wraps its data in a "customer_order" object, which must be present
        // for the field reads that follow.
        for (i = 0; i < results_json.length(); i++) {
            Order.Results obj = new Order.Results();
            JSONObject cus_order_json = results_json.optJSONObject(i).optJSONObject("customer_order");
            obj.setAdjustment_total(cus_order_json.optInt("adjustment_total"));
            obj.setCompleted_at(cus_order_json.optString("completed_at"));
            obj.setEmail(cus_order_json.optString("email"));
            obj.setId(cus_order_json.optInt("id"));
            obj.setItem_total(cus_order_json.optInt("item_total"));
            obj.setNumber(cus_order_json.optString("number"));
            // otp is set only when the key exists, so an order without it keeps the Results
            // object's own value rather than an optString fallback.
            if (cus_order_json.has("otp"))
                obj.setOtp(cus_order_json.optString("otp"));
            obj.setPayment_method_id(cus_order_json.optInt("payment_method_id"));
            obj.setShip_address_id(cus_order_json.optInt("ship_address_id"));
            obj.setTotal(cus_order_json.optInt("total"));

            // This branch keeps one VendorOrders entry per vendor order, unlike the allmyorders
            // branch below, which emits one entry per line item.
            JSONArray vendor_orders_json = cus_order_json.optJSONArray("vendor_orders");
            ArrayList<Order.Results.VendorOrders> vendorOrdersList = new ArrayList<Order.Results.VendorOrders>();
            for (j = 0; j < vendor_orders_json.length(); j++) {
                Order.Results.VendorOrders subobj = new Order.Results.VendorOrders();
                JSONObject vendor_orders_obj = vendor_orders_json.optJSONObject(j);

                subobj.setCreated_at(vendor_orders_obj.optString("created_at"));
                subobj.setId(vendor_orders_obj.optInt("id"));
                subobj.setPayment_method_id(vendor_orders_obj.optInt("payment_method_id"));
                subobj.setRaw_vendor_order_number(vendor_orders_obj.optString("raw_vendor_order_number"));
                subobj.setRefund_through(vendor_orders_obj.optString("refund_through"));
                subobj.setSeller_id(vendor_orders_obj.optInt("seller_id"));
                subobj.setVoonik_order_number(vendor_orders_obj.optString("voonik_order_number"));

                // Packages here carry only scalar fields. No tracking link, tracking details or
                // line items are read in this branch.
                JSONArray vendor_packages_json = vendor_orders_obj.optJSONArray("vendor_packages");
                ArrayList<Order.Results.VendorOrders.VendorPackages> vendor_packagesList = new ArrayList<Order.Results.VendorOrders.VendorPackages>();
                for (k = 0; k < vendor_packages_json.length(); k++) {
                    Order.Results.VendorOrders.VendorPackages subsubobj = new Order.Results.VendorOrders.VendorPackages();
                    JSONObject vendor_packages_obj = vendor_packages_json.optJSONObject(k);
                    subsubobj.setFullfillment_type(vendor_packages_obj.optInt("fullfillment_type"));
                    subsubobj.setId(vendor_packages_obj.optInt("id"));
                    subsubobj.setShipment_provider_id(vendor_packages_obj.optString("shipment_provider_id"));
                    subsubobj.setState(vendor_packages_obj.optInt("state"));
                    subsubobj.setTracking_code(vendor_packages_obj.optString("tracking_code"));
                    vendor_packagesList.add(subsubobj);

                }
                subobj.setVendorPackagesList(vendor_packagesList);
                vendorOrdersList.add(subobj);

            }
            obj.setVendorOrdersList(vendorOrdersList);
            resultslist.add(obj);

        }
        orderList.setResultslist(resultslist);

        // Required like "results". Each element again wraps a "customer_order" object, which is
        // unwrapped in two steps below.
        JSONArray all_my_order_json = response.optJSONArray("allmyorders");
        ArrayList<Order.AllMyOrders> AllMyList = new ArrayList<Order.AllMyOrders>();
        for (i = 0; i < all_my_order_json.length(); i++) {
            Order.AllMyOrders obj = new Order.AllMyOrders();
            JSONObject all_my_order_json2 = all_my_order_json.optJSONObject(i);
            // Reuses the variable to step into "customer_order"; the outer element is not read
            // after this.
            all_my_order_json2 = all_my_order_json2.optJSONObject("customer_order");

            obj.setAdjustment_total(all_my_order_json2.optInt("adjustment_total"));
            obj.setCompleted_at(all_my_order_json2.optString("completed_at"));
            obj.setEmail(all_my_order_json2.optString("email"));
            obj.setId(all_my_order_json2.optInt("id"));
            obj.setItem_total(all_my_order_json2.optInt("item_total"));
            obj.setNumber(all_my_order_json2.optString("number"));
            obj.setPayment_method_id(all_my_order_json2.optInt("payment_method_id"));
            obj.setShip_address_id(all_my_order_json2.optInt("ship_address_id"));
            obj.setTotal(all_my_order_json2.optInt("total"));

            // The ship address object is required. Its fields are flattened onto obj rather than
            // kept in a nested object.
            JSONObject ship_address_json = all_my_order_json2.optJSONObject("ship_address");
            obj.setAddress1(ship_address_json.optString("address1"));
            obj.setAddress2(ship_address_json.optString("address2"));
            obj.setAlternative_phone(ship_address_json.optString("alternative_phone"));
            obj.setCity(ship_address_json.optString("city"));
            obj.setCompany(ship_address_json.optString("company"));
            obj.setCountry(ship_address_json.optString("country"));
            obj.setCreated_at(ship_address_json.optString("created_at"));
            obj.setFirstname(ship_address_json.optString("firstname"));
            // The ship address id goes to ship_address_id, so the customer order id set above is
            // the value that stays on obj.
            obj.setShip_address_id(ship_address_json.optInt("id"));
            obj.setLastname(ship_address_json.optString("lastname"));
            obj.setPhone(ship_address_json.optString("phone"));
            obj.setState(ship_address_json.optString("state"));
            obj.setUpdated_at(ship_address_json.optString("updated_at"));
            obj.setZipcode(ship_address_json.optString("zipcode"));

            // vendorOrdersList collects the clones made in the line item loop, not the subobj
            // built here. A vendor order whose packages have no line items adds nothing to this
            // list.
            JSONArray vendor_orders_json = all_my_order_json2.optJSONArray("vendor_orders");
            ArrayList<Order.AllMyOrders.VendorOrders> vendorOrdersList = new ArrayList<Order.AllMyOrders.VendorOrders>();
            // For each vendor order, the scalar fields and refund data are set on subobj before
            // packages are read, so every clone made from it in the line item loop carries them.
            for (j = 0; j < vendor_orders_json.length(); j++) {
                Order.AllMyOrders.VendorOrders subobj = new Order.AllMyOrders.VendorOrders();
                JSONObject vendor_orders_obj = vendor_orders_json.optJSONObject(j);

                subobj.setCreated_at(vendor_orders_obj.optString("created_at"));
                subobj.setId(vendor_orders_obj.optInt("id"));
                subobj.setPayment_method_id(vendor_orders_obj.optInt("payment_method_id"));
                subobj.setRaw_vendor_order_number(vendor_orders_obj.optString("raw_vendor_order_number"));
                subobj.setRefund_through(vendor_orders_obj.optString("refund_through"));
                subobj.setSeller_id(vendor_orders_obj.optInt("seller_id"));
                subobj.setVoonik_order_number(vendor_orders_obj.optString("voonik_order_number"));


                // Refund data is optional. default_refund_option is read once as defaultOption so
                // that both option maps below can mark which entry matches it.
                if (vendor_orders_obj.has("get_refund_data"))
                {
                    subobj.setDefault_refund_option(vendor_orders_obj.optJSONObject("get_refund_data").optInt("default_refund_option"));
                    int defaultOption = vendor_orders_obj.optJSONObject("get_refund_data").optInt("default_refund_option");
                    // isNull is true both when the key is absent and when it holds JSON null, so
                    // either case skips the list and leaves the cancel flag unset.
                    if(!vendor_orders_obj.optJSONObject("get_refund_data").isNull("cancel_refund_options")) {
                        List<Order.AllMyOrders.RefundOptions> refundOptionsList = new ArrayList<Order.AllMyOrders.RefundOptions>();
                        JSONObject optionsObject = vendor_orders_obj.optJSONObject("get_refund_data").optJSONObject("cancel_refund_options");
                        // Each key of the options object becomes one RefundOptions, with the key
                        // as its name and the key's int value. An option is marked default when
                        // its value equals defaultOption. For example, with default_refund_option
                        // 2 and options {"bank": 1, "wallet": 2}, only the "wallet" entry is
                        // marked default.
                        Iterator<String> iter = optionsObject.keys();
                        while (iter.hasNext()) {
                            String optionName = iter.next();
                            refundOptionsList.add(new Order.AllMyOrders.RefundOptions(optionName, optionsObject.optInt(optionName), optionsObject.optInt(optionName) == defaultOption));
                        }
                        subobj.setCancel_refund_options_list(refundOptionsList);
                        // An empty options object still sets an empty list, but the boolean flag
                        // is raised only when at least one option was read.
                        if (refundOptionsList.size() > 0)
                            subobj.setCancel_refund_options(true);
                    }


                    // Handled the same way as cancel options and compared against the same
                    // defaultOption, so one number decides the default marker in both maps.
                    if(!vendor_orders_obj.optJSONObject("get_refund_data").isNull("return_refund_options")) {
                        List<Order.AllMyOrders.RefundOptions> refundOptionsList = new ArrayList<Order.AllMyOrders.RefundOptions>();
                        JSONObject optionsObject = vendor_orders_obj.optJSONObject("get_refund_data").optJSONObject("return_refund_options");
                        Iterator<String> iter = optionsObject.keys();
                        while (iter.hasNext()) {
                            String optionName = iter.next();
                            refundOptionsList.add(new Order.AllMyOrders.RefundOptions(optionName, optionsObject.optInt(optionName), optionsObject.optInt(optionName) == defaultOption));
                        }
                        subobj.setReturn_refund_options_list(refundOptionsList);
                        if (refundOptionsList.size() > 0)
                            subobj.setReturn_refund_options(true);
                    }
                }


                // vendor_packagesList receives each package that has line items when its first
                // line item is read. emptyPackagesList holds packages with none, so every package
                // with items comes first in the final list.
                JSONArray vendor_packages_json = vendor_orders_obj.optJSONArray("vendor_packages");
                ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages> vendor_packagesList = new ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages>();
                ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages> emptyPackagesList = new ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages>();
                for (k = 0; k < vendor_packages_json.length(); k++) {
                    Order.AllMyOrders.VendorOrders.VendorPackages subsubobj = new Order.AllMyOrders.VendorOrders.VendorPackages();
                    JSONObject vendor_packages_obj = vendor_packages_json.optJSONObject(k);

                    subsubobj.setFullfillment_type(vendor_packages_obj.optInt("fullfillment_type"));
                    subsubobj.setId(vendor_packages_obj.optInt("id"));
                    subsubobj.setShipment_provider_id(vendor_packages_obj.optString("shipment_provider_id"));
                    subsubobj.setState(vendor_packages_obj.optInt("state"));
                    subsubobj.setTracking_code(vendor_packages_obj.optString("tracking_code"));
                    subsubobj.setTracking_link(vendor_packages_obj.optString("tracking_link"));

                    // Tracking details are required for each package; an empty array gives an
                    // empty list.
                    JSONArray vendor_package_tracking_details_json = vendor_packages_obj.optJSONArray("vendor_package_tracking_details");
                    ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages.TrackingDetails> trackingDetailsList = new ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages.TrackingDetails>();
                    for (int l = 0; l < vendor_package_tracking_details_json.length(); l++) {
                        Order.AllMyOrders.VendorOrders.VendorPackages.TrackingDetails subsubsubobj = new Order.AllMyOrders.VendorOrders.VendorPackages.TrackingDetails();
                        JSONObject vendor_package_tracking_details_obj = vendor_package_tracking_details_json.optJSONObject(l);

                        subsubsubobj.setChange_expected_at(vendor_package_tracking_details_obj.optString("change_expected_at"));
                        subsubsubobj.setChanged_at(vendor_package_tracking_details_obj.optString("changed_at"));
                        subsubsubobj.setCreated_at(vendor_package_tracking_details_obj.optString("created_at"));
                        subsubsubobj.setId(vendor_package_tracking_details_obj.optInt("id"));
                        subsubsubobj.setSla_to_be_breached_id(vendor_package_tracking_details_obj.optString("sla_to_be_breached_id"));
                        subsubsubobj.setState(vendor_package_tracking_details_obj.optInt("state"));
                        subsubsubobj.setState_description(vendor_package_tracking_details_obj.optString("state_description"));
                        subsubsubobj.setTracking_reason_id(vendor_package_tracking_details_obj.optString("tracking_reason_id"));
                        subsubsubobj.setUpdated_at(vendor_package_tracking_details_obj.optString("updated_at"));
                        subsubsubobj.setVendor_package_id(vendor_package_tracking_details_obj.optInt("vendor_package_id"));
                        subsubsubobj.setFormated_change_expected_at(vendor_package_tracking_details_obj.optString("formated_change_expected_at"));
                        subsubsubobj.setFormated_changed_at(vendor_package_tracking_details_obj.optString("formated_changed_at"));
                        trackingDetailsList.add(subsubsubobj);
                    }
                    subsubobj.setTrackingDetailsList(trackingDetailsList);

                    // The line items drive the per-line-item vendor order entries built at the end
                    // of this loop body.
                    JSONArray vendor_order_line_items_json = vendor_packages_obj.optJSONArray("vendor_order_line_items");
                    ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem> orderLineItemList = new ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem>();
                    for (int m = 0; m < vendor_order_line_items_json.length(); m++) {
                        Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem orderLineItem = new Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem();
                        JSONObject vendor_order_line_items_obj = vendor_order_line_items_json.optJSONObject(m);

                        orderLineItem.setCurrency(vendor_order_line_items_obj.optString("currency"));
                        orderLineItem.setId(vendor_order_line_items_obj.optInt("id"));
                        orderLineItem.setPrice(vendor_order_line_items_obj.optInt("price"));
                        orderLineItem.setProduct_id(vendor_order_line_items_obj.optInt("product_id"));
                        orderLineItem.setQuantity(vendor_order_line_items_obj.optInt("quantity"));
                        orderLineItem.setSale_price(vendor_order_line_items_obj.optString("sale_price"));
                        orderLineItem.setSize_str(vendor_order_line_items_obj.optString("size_str"));
                        orderLineItem.setSku(vendor_order_line_items_obj.optString("sku"));


                        // combo_items is reduced to a marker. A present, non-empty array yields a
                        // one-element list holding "item_present". A present value that is an
                        // empty array, null or not an array yields an empty list. An absent key
                        // leaves the setter uncalled.
                        if(vendor_order_line_items_obj.has("combo_items")) {
                            List<String> combo_items = new ArrayList<String>();
                            JSONArray combo_items_json = vendor_order_line_items_obj.optJSONArray("combo_items");
                            if (combo_items_json != null && combo_items_json.length() > 0) {
                                combo_items.add("item_present");
                            }
                            orderLineItem.setCombo_items(combo_items);
                        }


                        // Required for each line item. Each element wraps the product fields in a
                        // "product" object, which is unwrapped by the reassignment below.
                        JSONArray product_data = vendor_order_line_items_obj.optJSONArray("get_product_recommendation_data");
                        ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProductData> productDataList = new ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProductData>();
                        for (int n = 0; n < product_data.length(); n++) {
                            Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProductData productData = new Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProductData();

                            JSONObject get_product_response_json = product_data.optJSONObject(n);
                            get_product_response_json = get_product_response_json.optJSONObject("product");

                            productData.setAvailable_on(get_product_response_json.optString("available_on"));
                            productData.setBrand_id(get_product_response_json.optInt("brand_id"));
                            productData.setBrand_str(get_product_response_json.optString("brand_str"));
                            productData.setCatalog_type(get_product_response_json.optString("catalog_type"));
                            productData.setCount_on_hand(get_product_response_json.optInt("count_on_hand"));
                            productData.setCreated_at(get_product_response_json.optString("created_at"));
                            productData.setDeleted_at(get_product_response_json.optString("deleted_at"));
                            productData.setDescription(get_product_response_json.optString("description"));
                            productData.setId(get_product_response_json.optInt("id"));
                            productData.setLast_checked_at(get_product_response_json.optString("last_checked_at"));
                            productData.setMeta_description(get_product_response_json.optString("meta_description"));
                            productData.setMeta_keywords(get_product_response_json.optString("meta_keywords"));
                            productData.setName(get_product_response_json.optString("name"));
                            productData.setOn_demand(get_product_response_json.optString("on_demand"));
                            productData.setPermalink(get_product_response_json.optString("permalink"));
                            productData.setPurchasable(get_product_response_json.optString("purchasable"));
                            productData.setPurchases_count(get_product_response_json.optInt("purchases_count"));
                            productData.setReferral_url(get_product_response_json.optString("referral_url"));
                            productData.setReturns_count(get_product_response_json.optInt("returns_count"));
                            productData.setSeller_id(get_product_response_json.optInt("seller_id"));
                            productData.setSeller_name(get_product_response_json.optString("seller_name"));
                            productData.setSeller_policy(get_product_response_json.optString("seller_policy"));
                            // shipping_category_id is set only when present, unlike the
                            // neighbouring string fields, which always get an optString value.
                            if(get_product_response_json.has("shipping_category_id"))
                                productData.setShipping_category_id(get_product_response_json.optString("shipping_category_id"));
                            productData.setSoldout_at(get_product_response_json.optString("soldout_at"));
                            productData.setTax_category_id(get_product_response_json.optString("tax_category_id"));
                            productData.setUpdated_at(get_product_response_json.optString("updated_at"));
                            productData.setVendor_product_id(get_product_response_json.optString("vendor_product_id"));
                            productData.setSmall_image_url(get_product_response_json.optString("small_image_url"));

                            productDataList.add(productData);
                        }
                        orderLineItem.setProductDataList(productDataList);

                        // The progress state object is required for every line item.
                        JSONObject get_progress_state = vendor_order_line_items_obj.optJSONObject("get_progress_state");
                        Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProgressState progressState = new Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProgressState();
                        progressState.setCode(get_progress_state.optString("code"));
                        progressState.setIs_negative(get_progress_state.optBoolean("is_negative"));
                        JSONArray stages_json = get_progress_state.optJSONArray("stages");
                        // Each stage is turned into text with String.valueOf, so entries that are
                        // not strings keep their text form. For example, ["placed", 3] becomes
                        // {"placed", "3"}.
                        String[] stages = new String[stages_json.length()];
                        for (int o = 0; o < stages_json.length(); o++)
                            stages[o] = String.valueOf(stages_json.get(o));
                        progressState.setStages(stages);
                        progressState.setProgress_position(get_progress_state.optInt("progress_position"));
                        progressState.setCancellation_availability(get_progress_state.optBoolean("cancellation_availability"));
                        progressState.setReturn_availability(get_progress_state.optBoolean("return_availability"));
                        progressState.setExchange_availability(get_progress_state.optBoolean("exchange_availability"));
                        progressState.setError(get_progress_state.optString("error"));
                        // Set only when the key exists; an absent key leaves the ProgressState
                        // value untouched.
                        if(get_progress_state.has("verify_return_availability")) {
                            progressState.setVerify_return_availability(get_progress_state.optBoolean("verify_return_availability"));
                        }
                        // Variants are read only when exchange is available and the list is sent;
                        // otherwise setVariantses is never called for this line item. Each variant
                        // keeps its id and name as strings.
                        if (get_progress_state.optBoolean("exchange_availability") && get_progress_state.has("available_variants")) {
                            JSONArray variants_json = get_progress_state.optJSONArray("available_variants");
                            ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProgressState.Variant> availableOptionsList = new ArrayList<Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProgressState.Variant>();
                            for (int o = 0; o < variants_json.length(); o++) {
                                JSONObject variant_object = variants_json.optJSONObject(o);
                                Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProgressState.Variant variant = new Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem.ProgressState.Variant();
                                variant.setId(variant_object.optString("id"));
                                variant.setName(variant_object.optString("name"));
                                availableOptionsList.add(variant);
                            }
                            progressState.setVariantses(availableOptionsList);
                        }
                        orderLineItem.setProgressState(progressState);
                        orderLineItemList.add(orderLineItem);

                        // The current package is appended on its first line item only. A package
                        // with no line items is appended after all packages have been read.
                        subsubobj.setOrderLineItemList(orderLineItemList);
                        if (m == 0)
                            vendor_packagesList.add(subsubobj);
                        subobj.setVendorPackagesList(vendor_packagesList);

                        // One vendor order entry per line item, each carrying its own current line item
                        Order.AllMyOrders.VendorOrders cloneObj = subobj.clone();
                        cloneObj.setCurrentLineItem(orderLineItem);
                        // Without vendor_adjustments, the clone keeps its prices as parsed. With
                        // them, the clone gets an adjustment list whose first entry is a synthetic
                        // "Item Price" holding the base price, followed by one entry for each JSON
                        // adjustment.
                        if (vendor_orders_obj.has("vendor_adjustments"))
                        {
                            int oldPrice=0;
                            // The base price always comes from the first line item of the first
                            // package added for this vendor order, whichever line item is current.
                            // Both get(0) calls find an element, because the current package and
                            // line item were added above and packages without line items are only
                            // appended after the package loop.
                            oldPrice=subobj.getVendorPackagesList().get(0).getOrderLineItemList().get(0).getPrice();
                            JSONArray vendor_adjustments_json = vendor_orders_obj.optJSONArray("vendor_adjustments");
                            ArrayList<Order.AllMyOrders.VendorOrders.VendorAdjustment> adjustmentList = new ArrayList<Order.AllMyOrders.VendorOrders.VendorAdjustment>();
                            Order.AllMyOrders.VendorOrders.VendorAdjustment vendorAdjustment = new Order.AllMyOrders.VendorOrders.VendorAdjustment();

                            // The synthetic entry sets only a label and an amount; its other
                            // fields keep their defaults.
                            vendorAdjustment.setLabel("Item Price");
                            vendorAdjustment.setAmount(oldPrice);
                            adjustmentList.add(vendorAdjustment);
                        // Every adjustment amount is read with optInt, so a missing amount counts
                        // as 0 in the sum below.
                        for (int o = 0; o < vendor_adjustments_json.length(); o++) {
                            vendorAdjustment = new Order.AllMyOrders.VendorOrders.VendorAdjustment();
                            JSONObject vendor_adjustments_obj = vendor_adjustments_json.optJSONObject(o);

                            vendorAdjustment.setAdjustable_id(vendor_adjustments_obj.optInt("adjustable_id"));
                            vendorAdjustment.setAdjustable_type(vendor_adjustments_obj.optString("adjustable_type"));
                            vendorAdjustment.setAdjustment_type(vendor_adjustments_obj.optInt("adjustment_type"));
                            vendorAdjustment.setAmount(vendor_adjustments_obj.optInt("amount"));
                            vendorAdjustment.setCreated_at(vendor_adjustments_obj.optString("created_at"));
                            vendorAdjustment.setEligible(vendor_adjustments_obj.optBoolean("eligible"));
                            vendorAdjustment.setId(vendor_adjustments_obj.optInt("id"));
                            vendorAdjustment.setLabel(vendor_adjustments_obj.optString("label"));
                            vendorAdjustment.setUpdated_at(vendor_adjustments_obj.optString("updated_at"));
                            adjustmentList.add(vendorAdjustment);
                        }
                        // newPrice is the base price plus every adjustment amount. For example, a
                        // base price of 500 with adjustments of -50 and 30 gives 500 - 50 + 30 =
                        // 480.
                        int newPrice=0;
                        for (Order.AllMyOrders.VendorOrders.VendorAdjustment vendorAdjustment1 : adjustmentList) {
                            newPrice += vendorAdjustment1.getAmount();
                        }
                        // The summed price is written to the first line item of the clone's first
                        // package, which is not necessarily its current line item. The clone keeps
                        // the full adjustment list, including the synthetic first entry.
                        cloneObj.getVendorPackagesList().get(0).getOrderLineItemList().get(0).setPrice(newPrice);
                        cloneObj.setVendorAdjustmentsList(adjustmentList);
                    }
                        // Added once per line item, whether or not adjustments exist. Two packages
                        // holding one and two line items give three entries for this vendor order.
                        vendorOrdersList.add(cloneObj);
                    }
                    // A package whose line item loop ran zero times reaches here with an empty
                    // list; it is parked and appended after the package loop.
                    if (orderLineItemList.isEmpty()) {
                        subsubobj.setOrderLineItemList(orderLineItemList);
                        emptyPackagesList.add(subsubobj);
                    }
                }
                // Appends the packages without items after all packages with items. subobj
                // receives the final list again, but clones that were already added are not
                // re-cloned.
                vendor_packagesList.addAll(emptyPackagesList);
                subobj.setVendorPackagesList(vendor_packagesList);
            }
                // The order is added once per customer order, after all of its vendor order
                // entries.
                obj.setVendorOrdersList(vendorOrdersList);
                AllMyList.add(obj);
            }
        orderList.setAllMyOrderslist(AllMyList);


        // Required; each reason keeps only its id and code.
        JSONArray cancel_reasons_json = response.optJSONArray("cancel_reasons");
        ArrayList<Order.CancelReasons> cancelReasonsList = new ArrayList<Order.CancelReasons>();
        for (i = 0; i < cancel_reasons_json.length(); i++) {
            Order.CancelReasons obj = new Order.CancelReasons();
            JSONObject cancel_reasons_obj = cancel_reasons_json.optJSONObject(i);
            obj.setId(cancel_reasons_obj.optInt("id"));
            obj.setCode(cancel_reasons_obj.optString("code"));
            cancelReasonsList.add(obj);

        }
        orderList.setCancelReasonslist(cancelReasonsList);

        // Required like cancel_reasons, and read the same way.
        JSONArray return_reasons_json = response.optJSONArray("return_reasons");
        ArrayList<Order.ReturnReasons> returnReasonsList = new ArrayList<Order.ReturnReasons>();
        for (i = 0; i < return_reasons_json.length(); i++) {
            Order.ReturnReasons obj = new Order.ReturnReasons();
            JSONObject return_reasons_obj = return_reasons_json.optJSONObject(i);
            obj.setId(return_reasons_obj.optInt("id"));
            obj.setCode(return_reasons_obj.optString("code"));
            returnReasonsList.add(obj);
        }
        orderList.setReturnReasonslist(returnReasonsList);
        // Exchange reasons are optional. When the key is absent, the exchange list setter is never
        // called, so the Order keeps its own value for that list.
        if (response.has("exchange_reasons")) {
            JSONArray exchange_reasons_json = response.optJSONArray("exchange_reasons");
            ArrayList<Order.ExchangeReasons> exchangeReasonsesList = new ArrayList<Order.ExchangeReasons>();
            for (i = 0; i < exchange_reasons_json.length(); i++) {
                Order.ExchangeReasons exchangeReasons = new Order.ExchangeReasons();
                JSONObject exchange_reasons_obj = exchange_reasons_json.optJSONObject(i);
                exchangeReasons.setId(exchange_reasons_obj.optInt("id"));
                exchangeReasons.setCode(exchange_reasons_obj.optString("code"));
                exchangeReasonsesList.add(exchangeReasons);
            }
            orderList.setExchangeReasonslist(exchangeReasonsesList);
        }

        // Any exception above propagates out of this method, so a caller gets either this fully
        // walked Order or no Order at all.
        return orderList;
    }

}
