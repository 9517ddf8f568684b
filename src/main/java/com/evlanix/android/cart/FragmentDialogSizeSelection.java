/*
 * Shows an edit dialog for one cart item, in which the user picks a new quantity or size from a
 * grid of buttons and saves it to the server. setArgs and setCallback must be called before the
 * dialog is shown. onCreateDialog inflates the layout, caches its views in fields and calls init,
 * which builds the quantity and size options and a spinner that switches the grid between them
 * through loadSizes. Each grid click merges the chosen id into a JSON object kept as the Save
 * button's tag, and Save reads it back to send an update request for each key set. A shared
 * callback passes the returned cart to the caller and closes the dialog.
 */
package com.evlanix.android.cart;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the views looked up in onCreateDialog and the editing state shared by the spinner,
 * grid and Save listeners; none of it is written to the saved-instance Bundle.
 */
@Instrumented
public class FragmentDialogSizeSelection extends DialogFragment implements TraceFieldInterface {

    /**
     * Item being edited; init and both request methods read it, so setArgs must run before the
     * dialog is created.
     */
    private ShoppingCart.CartItem cartItem;
    private Button done;
    private Spinner spinner;
    private GridLayout gridLayout;
    private View view;
    private TextView selectSizeTitle;
    private View progress;
    private View rlcontainer;
    /**
     * Key written into the Save button's JSON tag, either "quantity" or "size", following the
     * spinner.
     */
    private String currentEdit;
    /**
     * Variant id that the quantity request targets; it starts as the item's variant and follows
     * the last size button clicked.
     */
    private String currentVariant;
    private TextView selectedSize;

    public void setArgs(ShoppingCart.CartItem cartItem) {
        this.cartItem = cartItem;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the system re-creates has lost its cart item and callback, so it closes.
        if (cartItem == null) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }
        // Views are looked up into fields before init, because init reads them.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_size_selection, null);
        gridLayout = (GridLayout) view.findViewById(R.id.gl_select_size);
        done = (Button) view.findViewById(R.id.done);
        spinner = (Spinner) view.findViewById(R.id.size_quantity_spinner);
        selectedSize = (TextView) view.findViewById(R.id.size_quantity);
        selectSizeTitle = (TextView) view.findViewById(R.id.tv_select_size);
        progress = view.findViewById(R.id.size_quantity_progress);
        rlcontainer = view.findViewById(R.id.rlco);
        init(view);
        builder.setView(view);
        return builder.create();
    }

    public void init(View view) {
        done.setText("SAVE");
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The tag stays null until a grid button is clicked, so pressing Save without a
                // choice does nothing.
                if (view.getTag() != null) {
                    try {
                        // The tag is a JSONObject, and its text is parsed back, for example
                        // {"size":"12","quantity":"2"}.
                        JSONObject jsonObject = JSONObjectInstrumentation.init(view.getTag().toString());
                        if(jsonObject.length() == 0)
                            return;

                        // Progress is shown before the requests are sent, and the callback hides
                        // it again.
                        showProgress();
                        int size = jsonObject.optInt("size");
                        // optInt returns 0 for a missing key and converts the stored string ids,
                        // so 0 means not chosen. When both keys are set, the size request is sent
                        // first and then the quantity request, both with the same callback.
                        if(size != 0) {
                            onSizeOptionClicked(jsonObject.optInt("size"));
                        }
                        int quantity = jsonObject.optInt("quantity");
                        if(quantity != 0) {
                            onQuantityOptionClicked(jsonObject.optInt("quantity"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Save stays disabled and grey until a grid button is clicked.
        done.setEnabled(false);
        done.setBackgroundColor(Color.GRAY);
        view.findViewById(R.id.tv_size_guide).setVisibility(View.GONE);
        int maxItemQuantity = cartItem.getMax_item_quantity();
        List<String> dropdown_list = new ArrayList<>();
        // Spinner positions 0 and 1 map to these labels in onItemSelected.
        dropdown_list.add("Quantity");
        dropdown_list.add("Size");
        List<ShoppingCart.VariantOptions> variant_options = cartItem.getVariant_options();
        SizeOption[] sizesAvailable = null;
        // Sizes exist only when the item has variant options; each id string must parse as an int,
        // or parseInt throws.
        if(variant_options != null && variant_options.size() > 0) {
            sizesAvailable = new SizeOption[variant_options.size()];
            for(int i = 0; i< sizesAvailable.length ; i++){
                ShoppingCart.VariantOptions sizeObject = variant_options.get(i);
                sizesAvailable[i] = new SizeOption(Integer.parseInt(sizeObject.getId()), sizeObject.getName(), sizeObject.getCount_on_hand());
            }
        }
        // Quantities run from 1 to the maximum. For example, a maximum of 3 gives names "1", "2"
        // and "3", each with stock 3, so none is disabled; a maximum of 0 gives an empty array,
        // which loadSizes ignores.
        SizeOption quantityAvailable[] = new SizeOption[maxItemQuantity];
        for(int i = 0; i < maxItemQuantity ;i++){
            quantityAvailable[i] = new SizeOption(i+1, ""+(i+1), maxItemQuantity);
        }
        // The grid first shows quantities, which matches the currentEdit value set below.
        loadSizes(quantityAvailable);
        view.findViewById(R.id.spinner_container).setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        // Final copies let the anonymous listener read the arrays.
        final SizeOption[] sizesAvailableFinal = sizesAvailable;
        final SizeOption quantityAvailableFinal[] = quantityAvailable;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, dropdown_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        currentEdit = "quantity";
                        loadSizes(quantityAvailableFinal);
                        break;
                    case 1:
                        // With no sizes, choosing Size leaves both the quantity grid and
                        // currentEdit unchanged.
                        if (sizesAvailableFinal != null) {
                            currentEdit = "size";
                            loadSizes(sizesAvailableFinal);
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // These are the defaults for the first grid shown, and currentVariant begins as the item's
        // own variant.
        currentEdit = "quantity";
        currentVariant = cartItem.getVariant();
    }

    /**
     * Rebuilds the grid with one square button per option, placed row by row, and makes clicks
     * single-select within this grid.
     */
    private void loadSizes(SizeOption[] sizes) {
        if(sizes == null || sizes.length <=0){
            return;
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        // Old buttons are removed so that child indexes match option indexes, which the click
        // handler relies on.
        if(gridLayout.getChildCount() > 0){
            gridLayout.removeAllViews();
        }
        int total = sizes.length;
        int leftRightMargin = DisplayUtils.dpToPixel(6, getActivity());
        int topBottomMargin = DisplayUtils.dpToPixel(4, getActivity());
        int widthHeight = DisplayUtils.dpToPixel(36, getActivity());
        int gridMargin = DisplayUtils.dpToPixel(32, getActivity());
        // Columns are the number of cells that fit in the screen width less the grid margin, minus
        // one. For example, with pixel values widthHeight 108, leftRightMargin 18 and gridMargin
        // 96 on a 1080-pixel screen, 984/126 = 7, giving 6 columns. Ten options then need 10/6 = 1
        // row, plus one for the remainder, which makes 2 rows.
        int column = (screenWidth - gridMargin )/(widthHeight+leftRightMargin) - 1;
        int row = total/column;
        if(total%column != 0) {
            row++;
        }
        gridLayout.setColumnCount(column);
        gridLayout.setRowCount(row);
        selectSizeTitle.setText("EDIT SIZE / QUANTITY");
        selectSizeTitle.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectSizeTitle.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        selectSizeTitle.setLayoutParams(params);

        gridLayout.setVisibility(View.VISIBLE);
        int r = 0, c = 0;
        // A single-element array lets the click listeners update the index of the selected button;
        // it is reset to -1 on each rebuild.
        final int[] lastSelectedIndex = {-1};
        for(int i = 0; i< total ; i++) {
            // Wraps to the next row once the current row holds column buttons.
            if(c == column) {
                c=0;
                r++;
            }

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.height = widthHeight;
            param.width = widthHeight;
            param.rightMargin = leftRightMargin;
            param.leftMargin = leftRightMargin;
            param.topMargin = topBottomMargin;
            param.bottomMargin = topBottomMargin;
            Log.d("TAG", "TopBottom :"+topBottomMargin+":LeftRight:"+leftRightMargin);
            param.columnSpec = GridLayout.spec(c);
            param.rowSpec = GridLayout.spec(r);
            final Button button = new Button(getActivity());
            button.setBackgroundResource(R.drawable.size_button_selector);
            String title = sizes[i].getName();
            button.setText(title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setTextColor(getResources().getColor(R.color.black));
            // The id equals the index, so a later click can find this button through
            // gridLayout.getChildAt.
            button.setId(i);
            // The tag carries the option back to the click handler.
            button.setTag(sizes[i]);
            SizeOption sizeOption = sizes[i];
            Log.d("TAG", "selectedVariant :: sizeOption::"+sizeOption.getId()+"::"+i);
            if("".equalsIgnoreCase(String.valueOf(sizeOption.getId()))) {
                button.setSelected(true);
                button.setPressed(true);
                button.setTextColor(Color.WHITE);
                lastSelectedIndex[0] = i;
            }
            // Options with zero stock are still shown, but disabled.
            if(sizes[i].getCount_on_hand() == 0) {
                button.setEnabled(false);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SizeOption size = (SizeOption) v.getTag();
                    // Clicking the button that is already selected changes nothing.
                    if (!button.isSelected()) {
                        button.setSelected(true);
                        button.setPressed(true);
                        button.setTextColor(Color.WHITE);
                        // The previously selected button in this grid is cleared, using its id as
                        // its child index.
                        if (lastSelectedIndex[0] >= 0) {
                            Button lastSelectedButton = (Button) gridLayout.getChildAt(lastSelectedIndex[0]);
                            lastSelectedButton.setSelected(false);
                            lastSelectedButton.setTextColor(Color.BLACK);
                        }
                        lastSelectedIndex[0] = v.getId();

                            // Existing choices are re-parsed and kept, so picking a size and then
                            // a quantity leaves both keys in the tag.
                            Object object = done.getTag();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                if(object != null)
                                    jsonObject = JSONObjectInstrumentation.init(object.toString());
                                // Ids are stored as strings, and Save's optInt converts them back.
                                jsonObject.put(currentEdit, String.valueOf(size.getId()));
                                done.setTag(jsonObject);
                                done.setEnabled(true);
                                done.setBackgroundResource(R.drawable.button_secondary_ripple);
                                // A size choice also becomes the variant that the quantity request
                                // targets.
                                if(currentEdit.equals("size")){
                                    currentVariant = String.valueOf(size.getId());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                    }
                }
            });
            button.setLayoutParams(param);
            gridLayout.addView(button);
            c++;
        }
    }
    /**
     * Requests a change to the given size id at update_variant_cart.json under that id. It adds
     * the stored order and the item's original variant as old_variant, then logs an edit event.
     */
    public void onSizeOptionClicked(int variant) {
        String cartUrl = URLs.SHOPPING_CART + "/" + variant + "/" + "update_variant_cart.json";
        Uri.Builder builder = addBasicParams(cartUrl);
        String order = SharedPref.getInstance().getPrefString("order");
        builder.appendQueryParameter("order", order);

        if (cartItem.getVariant() != null) {
            builder.appendQueryParameter("old_variant", cartItem.getVariant());
        }
        HttpCon.getInstance().get(builder.build(), httpConCallback, ShoppingCart.class);

        HashMap<String, String> values = new HashMap<String, String>();
        values.put("Action", "Item edited");
        values.put("Product ID", cartItem.getProduct_id());
        values.put("Category", cartItem.getCategory());
        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", values);
        values.clear();

    }

    /**
     * Requests the new quantity against the most recently chosen variant, falling back to the
     * item's variant when currentVariant is null or empty, then logs the event with the new
     * quantity.
     */
    public void onQuantityOptionClicked(int quantityOption) {
        String cartUrl;
        if(currentVariant != null && !currentVariant.equals("")){
            cartUrl = URLs.SHOPPING_CART + "/" + currentVariant + "/" + "add_to_cart.json";
        } else {
            cartUrl = URLs.SHOPPING_CART + "/" + cartItem.getVariant() + "/" + "add_to_cart.json";
        }
        Uri.Builder builder = addBasicParams(cartUrl);
        builder.appendQueryParameter("quantity", quantityOption + "");

        HttpCon.getInstance().get(builder.build(), httpConCallback, ShoppingCart.class);

        HashMap<String, String> values = new HashMap<String, String>();
        values.put("Action", "Item edited");
        values.put("Product ID", cartItem.getProduct_id());
        values.put("Product Category", cartItem.getCategory());
        values.put("New Quantity", quantityOption + "");
        CommonAnalyticsUtil.getInstance().trackEvent("CART_EVENTS", values);
        values.clear();

    }

    /**
     * Starts a URL with the query parameters both requests share: zip from the stored pincode when
     * present and non-empty, and payment_method.
     */
    private Uri.Builder addBasicParams(String baseurl) {
        Uri.Builder uri = Uri.parse(baseurl).buildUpon();
        Object pincode = SharedPref.getInstance().getPref("pincode");
        if (pincode != null && !pincode.equals("")) {
            uri.appendQueryParameter("zip", pincode.toString());
        }
        String paymentMethod = SharedPref.getInstance().getPrefString("payment");
        // The payment preference is rewritten whenever persistence is on (the default) or nothing
        // is stored. paymentMethod still holds the value read before this write, unless nothing was
        // stored.
        if (AppConfig.getInstance().get("payment_persistant", "true").equals("true") || paymentMethod == null) {
            if (AppConfig.getInstance().get("prepaid_as_default", "true").equals("true")) {
                SharedPref.getInstance().setPref("payment", "payu_redirect");
            } else {
                SharedPref.getInstance().setPref("payment", "cod");
            }
        }
        if (paymentMethod == null) {
            paymentMethod = SharedPref.getInstance().getPrefString("payment");
        }
        uri.appendQueryParameter("payment_method", paymentMethod);
        return uri;
    }

    /**
     * Swaps the content and the Save button for the progress view while a request runs.
     */
    private void showProgress(){
        progress.setVisibility(View.VISIBLE);
        rlcontainer.setVisibility(View.INVISIBLE);
        done.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the content and the Save button after a response.
     */
    private void hideProgress() {
        progress.setVisibility(View.GONE);
        rlcontainer.setVisibility(View.VISIBLE);
        done.setVisibility(View.VISIBLE);
    }

    /**
     * Used by both requests. On success it passes the cart to the caller and closes the dialog; on
     * error or failure it only restores the content, so the user can save again.
     */
    private HttpCon.HttpConCallback<ShoppingCart> httpConCallback = new HttpCon.HttpConCallback<ShoppingCart>() {
        @Override
        public void success(int status, ShoppingCart mShoppingCart, Request request) {
            // With a null cart or no callback set, nothing changes and the progress view stays
            // shown.
            if (mShoppingCart != null && cartInterface != null) {
                cartInterface.update(mShoppingCart);
                hideProgress();
                dismiss();
            }
        }

        @Override
        public void error(int status) {
            hideProgress();

        }

        @Override
        public void failed() {
            hideProgress();
        }
    };
    /**
     * Set through setCallback, it receives the updated cart.
     */
    private ShoppingCartInterface cartInterface = null;

    public void setCallback(ShoppingCartInterface cartInterface) {
        this.cartInterface = cartInterface;
    }

    /**
     * Start and stop are reported to the app-state monitor alongside the normal fragment
     * lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
