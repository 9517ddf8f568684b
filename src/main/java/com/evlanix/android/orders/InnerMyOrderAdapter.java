/*
 * Binds the vendor orders inside one entry of an Order into a RecyclerView list, one row per
 * vendor order. Each row shows the current line item's image, brand, name, size and price, a
 * status line, a delivery message, a four-stage progress tracker and an optional table of price
 * adjustments. The constructor picks the vendor order list by position. onCreateViewHolder wires
 * the track link once per row, while onBindViewHolder rewires every other listener on each bind
 * because those listeners hold that row's data. Cancel, return and exchange taps open
 * FragmentCancelReturnOrderNew, and on completion the adapter notifies the registered
 * OrderCancelRefundCallback and sends an analytics event.
 */
package com.evlanix.android.orders;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.FragmentDialog;
import com.evlanix.android.fragment.TrackOrderFragment;
import com.evlanix.android.sst.SelfServiceToolActivity;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import java.util.ArrayList;

import org.json.JSONObject;

@Instrumented
public class InnerMyOrderAdapter extends RecyclerView.Adapter<InnerMyOrderAdapter.TimeSlotsViewHolder> {

    /**
     * Host activity. The click handlers cast it to FragmentActivity or HomeActivity, so outside
     * the self-service flow it has to be a HomeActivity. It also supplies colors and the context
     * for the table views built in addAdjustments.
     */
    private Activity activity = null;
    /**
     * Vendor orders of the order entry at pos, fetched once in the constructor. Each element is
     * one row, and its show_adjustments flag holds that row's expanded state.
     */
    private ArrayList<Order.AllMyOrders.VendorOrders> vendorOrder = null;
    /**
     * Optional listener told when a cancel, return or exchange completes. It may be null, and
     * every use checks for that, so setCallback may run before or after binding.
     */
    private OrderCancelRefundCallback callback = null;
    /**
     * Index of the order entry inside order.getAllMyOrderslist(). It is passed to
     * FragmentCancelReturnOrderNew and used again in every analytics lookup.
     */
    private int pos = -1;
    private Order order = null;

    public InnerMyOrderAdapter(Activity event, int position, Order getOrder) {
        activity = event;
        order = getOrder;
        pos = position;
        // position has to be a valid index into getOrder's order list; an out-of-range value
        // throws here, before any row is bound.
        vendorOrder = getOrder.getAllMyOrderslist().get(position).getVendorOrdersList();
    }

    public void setCallback(OrderCancelRefundCallback callback) {
        this.callback = callback;
    }

    @Override
    public TimeSlotsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflated against parent to get its layout params but not attached, because RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.innerlist_myorders, parent, false);
        final TimeSlotsViewHolder viewHolder = new TimeSlotsViewHolder(itemView);

        // Wired once per row here rather than on each bind. It finds the row's data at tap time
        // through getAdapterPosition, so a recycled row opens the tracking link of the first
        // package of whatever vendor order it now shows.
        View.OnClickListener trackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception is caught and ignored, for example NO_POSITION (-1) or an empty
                // package list. A failed lookup just makes the tap do nothing.
                try {
                    TrackOrderFragment fragment = TrackOrderFragment.
                            newInstance(vendorOrder.get(viewHolder.
                                            getAdapterPosition()).
                                            getVendorPackagesList().
                                            get(0).getTracking_link(),
                                    FragmentMyOrder.fromSST);

                    // In the self-service flow the tracking page is added over
                    // order_frame_container with back stack name myOrderCancel, so Back returns to
                    // the list. Otherwise DisplayUtils shows it under its own tag.
                    if (FragmentMyOrder.fromSST) {
                        FragmentTransaction fragmentTransaction = ((FragmentActivity)
                                activity).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.order_frame_container,
                                fragment, "myOrderCancel")
                                .addToBackStack("myOrderCancel");
                        fragmentTransaction.commit();
                    } else {
                        DisplayUtils
                                .showFragment((FragmentActivity) activity,
                                        fragment,
                                        "_tracking_package_webview_");
                    }

                } catch (Exception e) {
                }
            }
        };

        View trackView = itemView.findViewById((R.id.trackOrder));
        // For any non-null view the instanceof test holds, so the listener is registered through
        // ViewInstrumentation.setOnClickListener. The same pattern repeats for every listener
        // below.
        if (!(trackView instanceof View)) {
            trackView.setOnClickListener(trackClickListener);
        } else {
            ViewInstrumentation.setOnClickListener(trackView, trackClickListener);
        }

        return viewHolder;
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(final TimeSlotsViewHolder holder, final int position) {
        // The row's data is read fresh on every bind. Each vendor order needs a current line item
        // with at least one product data entry and at least one package, because index 0 of both
        // lists is read without a check.
        final Order.AllMyOrders.VendorOrders vendorOrders = vendorOrder.get(position);

        final Order.AllMyOrders.VendorOrders.VendorPackages.OrderLineItem currentLineItem = vendorOrders.getCurrentLineItem();
        String small_image_url = currentLineItem.getProductDataList().get(0).getSmall_image_url();
        String brand_str = currentLineItem.getProductDataList().get(0).getBrand_str();
        String name = currentLineItem.getProductDataList().get(0).getName();
        currentLineItem.getProduct_id();
        final String permalink = currentLineItem.getProductDataList().get(0).getPermalink();
        int price = currentLineItem.getPrice();
        String size_str = currentLineItem.getSize_str();
        String tracking_link = vendorOrders.getVendorPackagesList().get(0).getTracking_link();

        ImageUtil.loadImage(holder.img, small_image_url);

        // Visibility is set in both branches here and for every button below, because a recycled
        // row keeps the visibility from its last binding.
        if (currentLineItem.getCombo_items() != null && currentLineItem.getCombo_items().size() > 0) {
            holder.tvComoboOffer.setVisibility(View.VISIBLE);
            holder.tvComoboOffer.setText("Combo Offer");
        } else {
            holder.tvComoboOffer.setVisibility(View.GONE);
        }
        holder.tvBrand.setText(brand_str);
        holder.tvName.setText(name);
        // The marker shows whether the adjustments table is open. &#x2295; (circled plus) means
        // collapsed and &#x2296; (circled minus) means expanded. Tapping this text toggles the
        // state.
        if (vendorOrders.isShow_adjustments() == false) {
            holder.tvPriceNSize.setText(Html.fromHtml("Size: " + size_str + "<br/>Price: Rs." + price + "  <strong><font color='grey'>&#x2295;</font></strong>"), TextView.BufferType.SPANNABLE);
        } else {
            holder.tvPriceNSize.setText(Html.fromHtml("Size: " + size_str + "<br/>Price: Rs." + price + "  <strong><font color='grey'>&#x2296;</font></strong>"), TextView.BufferType.SPANNABLE);

        }

        // These are captured as finals so the return and exchange listeners use the values from
        // bind time.
        final int progress_position = currentLineItem.getProgressState().getProgress_position();
        final boolean verify_return_availability = currentLineItem.getProgressState().isVerify_return_availability();
        String status = currentLineItem.getProgressState().getCode();
        // status keeps the raw code for the Confirm your order and Cancelled checks. orderStatus
        // is the display form: lowercased, then its first letter capitalised, so SENT BACK becomes
        // Sent back. A null or empty code is left unchanged.
        String orderStatus = currentLineItem.getProgressState().getCode();
        if (orderStatus != null && !orderStatus.isEmpty()) {
            orderStatus = orderStatus.toLowerCase();
            orderStatus = Character.toUpperCase(orderStatus.charAt(0)) + orderStatus.substring(1);
        }

        holder.tvStatus.setText(orderStatus);


        // The delivery message stays empty unless a branch below finds a usable date. The literal
        // text "null" counts as no date.
        String error = "";
        // When the first package's state is 400, the loop keeps the last tracking entry that has
        // state 400 and a date, and the message becomes "Delivered on" plus that date.
        if (vendorOrders.getVendorPackagesList().get(0).getState() == 400) {
            for (Order.AllMyOrders.VendorOrders.VendorPackages.TrackingDetails td : vendorOrders.getVendorPackagesList().get(0).getTrackingDetailsList()) {
                if (td.getState() == 400 && td.getFormated_changed_at() != null && !td.getFormated_changed_at().equals("null")) {
                    error = "Delivered on " + td.getFormated_changed_at();
                }
            }
        } else {
            if (vendorOrders.getVendorPackagesList().get(0).getTrackingDetailsList().size() > 0) {
                String expected_at;
                // Otherwise the default is the last tracking entry's expected date, replaced by
                // the first entry with state 400 if one exists. For entries with states 100, 400
                // and 500, the middle entry's expected date is used and the message becomes
                // "Delivery by" plus that date.
                expected_at = vendorOrders.getVendorPackagesList().get(0).getTrackingDetailsList().get(vendorOrders.getVendorPackagesList().get(0).getTrackingDetailsList().size() - 1).getFormated_change_expected_at();
                for (Order.AllMyOrders.VendorOrders.VendorPackages.TrackingDetails td : vendorOrders.getVendorPackagesList().get(0).getTrackingDetailsList()) {
                    if (td.getState() == 400) {
                        expected_at = td.getFormated_change_expected_at();
                        break;
                    }
                }
                if (expected_at != null && !expected_at.equals("null"))
                    error = "Delivery by " + expected_at;
            }
        }

        // This is checked on the raw code after tvStatus has already been set, so it replaces the
        // displayed text.
        if (status.contains("Confirm your order")) {
            status = "Order received";
            holder.tvStatus.setText(status);
        }


        // An empty message hides tvError so a recycled row does not show an older date.
        if (error.length() > 0) {
            holder.tvError.setText(error);
            holder.tvError.setVisibility(View.VISIBLE);
        } else {
            holder.tvError.setVisibility(View.GONE);
        }

        // Each action button follows its own availability flag from the progress state.
        if (currentLineItem.getProgressState().isReturn_availability()) {
            holder.btnReturn.setVisibility(View.VISIBLE);
        } else {
            holder.btnReturn.setVisibility(View.GONE);
        }
        if (currentLineItem.getProgressState().isCancellation_availability()) {
            holder.btnCancel.setVisibility(View.VISIBLE);
        } else {
            holder.btnCancel.setVisibility(View.GONE);
        }
        if (currentLineItem.getProgressState().isExchange_availability()) {
            holder.btnExchange.setVisibility(View.VISIBLE);
        } else {
            holder.btnExchange.setVisibility(View.GONE);
        }

        // The track row appears only when the first package has a non-empty tracking link, which
        // is the same link the track listener opens.
        if (StringUtils.isEmpty(tracking_link)) {
            holder.btnTrack.setVisibility(View.GONE);
        } else {
            holder.btnTrack.setVisibility(View.VISIBLE);
        }
        // Rebuilt on every bind so it holds this row's vendorOrders and bind position. position
        // goes to the fragment as it was at bind time, while the analytics lookup in canceled uses
        // holder.getAdapterPosition() when the callback fires.
        View.OnClickListener cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An item with combo entries first shows a confirm dialog. Its text comes from
                // AppConfig key combo_offer_cancellation_message, with a built-in default. Only
                // Proceed continues to the same cancel flow as the else branch; Close does
                // nothing.
                if (vendorOrders.getCurrentLineItem().getCombo_items() != null && vendorOrders.getCurrentLineItem().getCombo_items().size() > 0) {
                    String message = AppConfig.getInstance().get("combo_offer_cancellation_message", "If you proceed cancelling this item, then all combo items associated with this item will get cancelled.");
                    FragmentDialog dialog = FragmentDialog.initiate();

                    dialog.setTitle("Combo Offer");
                    dialog.setContent(message);
                    dialog.setButtonText("Proceed");
                    dialog.setCallback(new FragmentDialog.DialogCallback() {
                        @Override
                        public void doneButtonClicked() {
                            // Unlike the return and exchange paths, the cancel path reads
                            // verify_return_availability at tap time instead of using the
                            // bind-time value.
                            final boolean verify_return_availability = vendorOrders.getCurrentLineItem().getProgressState().isVerify_return_availability();
                            FragmentCancelReturnOrderNew fcron = new FragmentCancelReturnOrderNew();
                            // The cancel path passes mode 1; the return and exchange listeners
                            // pass 2 and 3.
                            fcron.setArgs(order, pos, position, 1, verify_return_availability);
                            fcron.setCallback(new OrderCancelRefundCallback() {
                                @Override
                                public void canceled() {
                                    // The host is notified before the analytics event is built, so
                                    // a null callback does not stop the event.
                                    if (callback != null) {
                                        callback.canceled();
                                    }
                                    // A failure while filling the event fields is printed, and the
                                    // event is still sent with whatever fields were set.
                                    JSONObject o = CommonAnalyticsUtil.getInstance().eventObjectData(order);
                                    try {
                                        o.put("event_action", "MyOrderCancel");
                                        o.put("cancellation_type", "cancel");
                                        o.put("order_number", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getVoonik_order_number());
                                        o.put("product_id", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getCurrentLineItem().getProduct_id());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    CommonAnalyticsUtil.getInstance().sendVtapEvent("MyOrdersPage", o);
                                }
                            });
                            // In the self-service flow the fragment is added to
                            // order_frame_container with a back stack entry. The other path casts
                            // the activity to HomeActivity.
                            if (FragmentMyOrder.fromSST) {
                                FragmentTransaction fragmentTransaction = ((FragmentActivity)
                                        activity).getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.add(R.id.order_frame_container, fcron, "myOrderCancel")
                                        .addToBackStack("myOrderCancel");
                                fragmentTransaction.commit();

                            } else {
                                DisplayUtils.showFragment((HomeActivity) activity, fcron, "checkout_result");
                            }
                        }

                        @Override
                        public void closeButtonClicked() {
                        }
                    });

                    FragmentDialog.show(activity);
                } else {
                    // Without combo entries the dialog is skipped. This block repeats the body of
                    // doneButtonClicked.
                    final boolean verify_return_availability = vendorOrders.getCurrentLineItem().getProgressState().isVerify_return_availability();
                    FragmentCancelReturnOrderNew fcron = new FragmentCancelReturnOrderNew();
                    fcron.setArgs(order, pos, position, 1, verify_return_availability);
                    fcron.setCallback(new OrderCancelRefundCallback() {
                        @Override
                        public void canceled() {
                            if (callback != null) {
                                callback.canceled();
                            }
                            JSONObject o = CommonAnalyticsUtil.getInstance().eventObjectData(order);
                            try {
                                o.put("event_action", "MyOrderCancel");
                                o.put("cancellation_type", "cancel");
                                o.put("order_number", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getVoonik_order_number());
                                o.put("product_id", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getCurrentLineItem().getProduct_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CommonAnalyticsUtil.getInstance().sendVtapEvent("MyOrdersPage", o);
                        }
                    });
                    if (FragmentMyOrder.fromSST) {
                        FragmentTransaction fragmentTransaction = ((FragmentActivity)
                                activity).getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.order_frame_container, fcron, "myOrderCancel")
                                .addToBackStack("myOrderCancel");
                        fragmentTransaction.commit();

                    } else {
                        DisplayUtils.showFragment((HomeActivity) activity, fcron, "checkout_result");
                    }
                }
            }
        };

        if (!(holder.btnCancel instanceof View)) {
            holder.btnCancel.setOnClickListener(cancelClickListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) holder.btnCancel, cancelClickListener);
        }


        // Opens the same fragment in mode 2 with the bind-time verify_return_availability. Its
        // completion callback logs a ReturnItem event with cancellation_type return.
        View.OnClickListener returnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentCancelReturnOrderNew fcron = new FragmentCancelReturnOrderNew();
                fcron.setArgs(order, pos, position, 2, verify_return_availability);
                fcron.setCallback(new OrderCancelRefundCallback() {
                    @Override
                    public void canceled() {
                        if (callback != null) {
                            callback.canceled();
                        }
                        JSONObject o = CommonAnalyticsUtil.getInstance().eventObjectData(order);
                        try {
                            o.put("event_action", "ReturnItem");
                            o.put("cancellation_type", "return");
                            o.put("order_number", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getVoonik_order_number());
                            o.put("product_id", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getCurrentLineItem().getProduct_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("MyOrdersPage", o);
                    }
                });
                if (FragmentMyOrder.fromSST) {
                    FragmentTransaction fragmentTransaction = ((FragmentActivity)
                            activity).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.order_frame_container, fcron, "myOrderCancel")
                            .addToBackStack("myOrderCancel");
                    fragmentTransaction.commit();

                } else {
                    DisplayUtils.showFragment((HomeActivity) activity, fcron, "checkout_result");
                }
            }
        };

        if (!(holder.btnReturn instanceof View)) {
            holder.btnReturn.setOnClickListener(returnClickListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) holder.btnReturn, returnClickListener);
        }

        // Works like the return listener, but uses mode 3 and logs an ExchangeItem event with
        // cancellation_type exchange.
        View.OnClickListener exchangeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentCancelReturnOrderNew fcron = new FragmentCancelReturnOrderNew();
                fcron.setArgs(order, pos, position, 3, verify_return_availability);
                fcron.setCallback(new OrderCancelRefundCallback() {
                    @Override
                    public void canceled() {
                        if (callback != null) {
                            callback.canceled();
                        }
                        JSONObject o = CommonAnalyticsUtil.getInstance().eventObjectData(order);
                        try {
                            o.put("event_action", "ExchangeItem");
                            o.put("cancellation_type", "exchange");
                            o.put("order_number", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getVoonik_order_number());
                            o.put("product_id", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getCurrentLineItem().getProduct_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CommonAnalyticsUtil.getInstance().sendVtapEvent("MyOrdersPage", o);
                    }
                });
                if (FragmentMyOrder.fromSST) {
                    FragmentTransaction fragmentTransaction = ((FragmentActivity)
                            activity).getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.order_frame_container, fcron, "myOrderCancel")
                            .addToBackStack("myOrderCancel");
                    fragmentTransaction.commit();

                } else {
                    DisplayUtils.showFragment((HomeActivity) activity, fcron, "checkout_result");
                }
            }
        };

        if (!(holder.btnExchange instanceof View)) {
            holder.btnExchange.setOnClickListener(exchangeClickListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) holder.btnExchange, exchangeClickListener);
        }
        View.OnClickListener imageClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inside SelfServiceToolActivity in the self-service flow, the tap returns the
                // permalink as the activity result with RESULT_OK and finishes. The event is built
                // after finish is called; finish only schedules the close, so this code still
                // runs. Otherwise the host has to be a HomeActivity, which opens the product page
                // for the permalink.
                if (FragmentMyOrder.fromSST && activity instanceof SelfServiceToolActivity) {

                    Intent intent = new Intent();
                    intent.putExtra("permalink", permalink);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();

                    JSONObject o = CommonAnalyticsUtil.getInstance().eventObjectData(order);
                    try {
                        o.put("event_action", "ImageClick");
                        o.put("order_number", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getVoonik_order_number());
                        o.put("product_id", "" + order.getAllMyOrderslist().get(pos).getVendorOrdersList().get(holder.getAdapterPosition()).getCurrentLineItem().getProduct_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonAnalyticsUtil.getInstance().sendVtapEvent("MyOrdersPage", o);
                } else {
                    ((HomeActivity) activity).showProductDetailsPage(permalink, false, true, "");
                }

            }
        };

        if (!(holder.img instanceof View)) {
            holder.img.setOnClickListener(imageClickListener);
        } else {
            ViewInstrumentation.setOnClickListener(holder.img, imageClickListener);
        }

        // is_negative and stages come from the same progress state as the status code.
        boolean is_negative = currentLineItem.getProgressState().is_negative();
        String[] stages = currentLineItem.getProgressState().getStages();

        // Mark the tracker stages reached for the current progress position
        if (progress_position == 10) {
            // Position 10 ticks stage 1 only, 20 ticks stages 1 and 2, 30 ticks stages 1 to 3, and
            // 40 ticks all four. Reached stages get full opacity and grey_for_text labels; the
            // rest get a grey circle at 0.1 alpha and textPrimary labels. Any other value changes
            // no indicator, so the row keeps what the layout or an earlier binding set.
            holder.imgInd1.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd1.setAlpha(1.0f);
            holder.imgInd2.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd2.setAlpha(0.1f);
            holder.imgInd3.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd3.setAlpha(0.1f);
            holder.imgInd4.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd4.setAlpha(0.1f);
            holder.tvInd1.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
            holder.tvInd2.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
            holder.tvInd3.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
            holder.tvInd4.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
        } else if (progress_position == 20) {
            holder.imgInd1.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd1.setAlpha(1.0f);
            holder.imgInd2.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd2.setAlpha(1.0f);
            holder.imgInd3.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd3.setAlpha(0.1f);
            holder.imgInd4.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd4.setAlpha(0.1f);
            holder.tvInd1.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
            holder.tvInd2.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
            holder.tvInd3.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
            holder.tvInd4.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
        } else if (progress_position == 30) {
            holder.imgInd1.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd1.setAlpha(1.0f);
            holder.imgInd2.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd2.setAlpha(1.0f);
            holder.imgInd3.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd3.setAlpha(1.0f);
            holder.imgInd4.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd4.setAlpha(0.1f);
            holder.tvInd1.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
            holder.tvInd2.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
            holder.tvInd3.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
            holder.tvInd4.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
        } else if (progress_position == 40) {
            holder.imgInd1.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd1.setAlpha(1.0f);
            holder.imgInd2.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd2.setAlpha(1.0f);
            holder.imgInd3.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd3.setAlpha(1.0f);
            holder.imgInd4.setImageResource(R.drawable.quiz_selected_tick);
            holder.imgInd4.setAlpha(1.0f);
            holder.tvInd1.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
            holder.tvInd2.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
            holder.tvInd3.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
            holder.tvInd4.setTextColor(ContextCompat
                    .getColor(activity, R.color.grey_for_text));
        }

        // This runs after the progress block, so a raw code containing Cancelled greys every
        // indicator whatever progress_position says.
        if (status.contains("Cancelled")) {
            holder.imgInd1.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd1.setAlpha(0.1f);
            holder.imgInd2.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd2.setAlpha(0.1f);
            holder.imgInd3.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd3.setAlpha(0.1f);
            holder.imgInd4.setImageResource(R.drawable.grey_circle_check);
            holder.imgInd4.setAlpha(0.1f);
            holder.tvInd1.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
            holder.tvInd2.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
            holder.tvInd3.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
            holder.tvInd4.setTextColor(ContextCompat
                    .getColor(activity, R.color.textPrimary));
        }

        // With any other length the labels already on the views stay, from the layout or an
        // earlier binding.
        if (stages.length == 4) {
            holder.tvInd1.setText(stages[0]);
            holder.tvInd2.setText(stages[1]);
            holder.tvInd3.setText(stages[2]);
            holder.tvInd4.setText(stages[3]);
        }
        // A sent back item shows its status with a red mark on the last stage
        if (is_negative == true && orderStatus.contains("Sent back")) {
            // This runs after the stage labels so the displayed status replaces the fourth label.
            // The check uses the capitalised orderStatus, so a code of SENT BACK matches.
            holder.tvInd4
                    .setTextColor(ContextCompat
                            .getColor(activity, R.color.textPrimary));
            holder.tvInd4.setText(orderStatus);
            holder.imgInd4.setImageResource(R.drawable.ic_check_circle_red);
            holder.imgInd4.setAlpha(1.0f);
        }


        View.OnClickListener adjustmentsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag lives on the VendorOrders object, so the expanded state follows the
                // data rather than the recycled view.
                vendorOrders.setShow_adjustments(!vendorOrders.isShow_adjustments());

                // Rebinds every row, which redraws this row's marker and shows or hides its table.
                notifyDataSetChanged();
            }
        };

        if (!(holder.tvPriceNSize instanceof View)) {
            holder.tvPriceNSize.setOnClickListener(adjustmentsClickListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) holder.tvPriceNSize, adjustmentsClickListener);
        }

        // The table is rebuilt on every bind while the row is expanded; addAdjustments clears it
        // first, so rows never pile up.
        if (vendorOrders.isShow_adjustments()) {
            addAdjustments(holder.tableLayout, vendorOrders.getVendorAdjustmentsList());
            holder.tableLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tableLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds tl from scratch: it removes all rows, then adds one row per adjustment. Each row
     * has a label cell and a right-aligned price cell, each half the width through width 0 and
     * weight 0.5. An adjustment labelled Discount with amount 50 gives the cells Discount and Rs.
     * 50. An empty list leaves the table empty.
     */
    void addAdjustments(TableLayout tl, ArrayList<Order.AllMyOrders.VendorOrders.VendorAdjustment> VendorAdjustmentList) {
        tl.removeAllViews();
        TableRow tr_head = new TableRow(activity);
        tr_head.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < VendorAdjustmentList.size(); i++) {
            TableRow row = new TableRow(activity);
            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            String name = VendorAdjustmentList.get(i).getLabel();
            String price = "Rs. " + VendorAdjustmentList.get(i).getAmount();

            TextView cell = new TextView(activity);
            cell.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
            cell.setText(name);
            // setTextSize(10) is in scaled pixels, while the padding values are raw pixels.
            cell.setTextSize(10);
            cell.setTextColor(ContextCompat.getColor(activity, R.color.blue));
            cell.setPadding(0, 4, 0, 4);
            row.addView(cell);

            cell = new TextView(activity);
            cell.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
            cell.setText(price);
            cell.setTextSize(10);
            cell.setGravity(Gravity.RIGHT);
            cell.setTextColor(ContextCompat.getColor(activity, R.color.blue));
            cell.setPadding(0, 4, 0, 4);
            row.addView(cell);
            tl.addView(row);
        }
    }

    @Override
    public int getItemCount() {
        // One row per vendor order in the list taken at construction.
        return vendorOrder.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Finds each row view once when the holder is created, so binds reuse the references. btnTrack
     * is the same trackOrder view that onCreateViewHolder wires.
     */
    public static class TimeSlotsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout btnTrack;
        ImageViewFresco img;
        TextView tvBrand;
        TextView tvName;
        TextView tvStatus;
        TextView tvError;
        TextView tvPriceNSize;
        TextView tvComoboOffer;
        Button btnCancel;
        Button btnReturn;
        Button btnExchange;
        TextView link;

        // Status Tracker
        TextView tvInd1, tvInd2, tvInd3, tvInd4;
        /**
         * Each imgIndN pairs with tvIndN for the same tracker stage, from the first stage through
         * the fourth.
         */
        ImageView imgInd1, imgInd2, imgInd3, imgInd4;

        //priceadjustments
        TableLayout tableLayout;

        TimeSlotsViewHolder(View v) {
            super(v);
            btnTrack = (LinearLayout) v.findViewById(R.id.trackOrder);
            img = (ImageViewFresco) v.findViewById(R.id.img);
            tvBrand = (TextView) v.findViewById(R.id.tvBrand);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            tvError = (TextView) v.findViewById(R.id.tvError);
            tvPriceNSize = (TextView) v.findViewById(R.id.tvPriceNSize);
            tvComoboOffer = (TextView) v.findViewById(R.id.tv_combo_offer);
            btnCancel = (Button) v.findViewById(R.id.btn_cancel);
            btnReturn = (Button) v.findViewById(R.id.btn_return);
            btnExchange = (Button) v.findViewById(R.id.btn_exchange);
            link = (TextView) v.findViewById(R.id.link);

            // Status Tracker
            tvInd1 = (TextView) v.findViewById(R.id.hdPlaced);
            tvInd2 = (TextView) v.findViewById(R.id.hdProcessed);
            tvInd3 = (TextView) v.findViewById(R.id.hdDispatched);
            tvInd4 = (TextView) v.findViewById(R.id.hdDelivered);
            imgInd1 = (ImageView) v.findViewById(R.id.tabInd_1);
            imgInd2 = (ImageView) v.findViewById(R.id.tabInd_2);
            imgInd3 = (ImageView) v.findViewById(R.id.tabInd_3);
            imgInd4 = (ImageView) v.findViewById(R.id.tabInd_4);

            //PriceAdjustments
            tableLayout = (TableLayout) v.findViewById(R.id.table_adjustments);
        }
    }
}
