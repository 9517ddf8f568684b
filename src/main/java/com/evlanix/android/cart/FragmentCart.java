/*
 * Cart screen fragment: each reload (first load, removal, pincode) goes through load, which adds
 * the stored pincode and payment method to the request, shows the spinner and hands the reply to
 * the shared cartLoaded callback, whose success renders the cart. Size edits and the review order
 * step pass their updated cart straight to render. setVariant must be called before the view is
 * created to affect the first load.
 */
package com.evlanix.android.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.VoonikFragment;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.CrashLessLinearLayoutManager;

import especial.core.model.ShoppingCart;
import especial.core.okhttp.HttpCon;
import especial.core.util.URLs;
import okhttp3.Request;

/**
 * The cart: its items with size, quantity and removal, the coupon message and the total from the
 * server. A variant handed in is added to the cart on the first load. Proceeding opens the review
 * order step, which reports a placed order through the cart callback.
 */
public class FragmentCart extends VoonikFragment implements CartItemAdapter.CartItemAdapterCallbacks {

    private String variant;
    /**
     * Set as soon as the add request is issued, not when it succeeds, so later fetches only load
     * the cart even if that add failed.
     */
    private boolean variantAdded = false;
    private CartCallback cartCallback;
    /**
     * The last cart received; it is null until the first successful load, and openReviewOrder does
     * nothing while it is null.
     */
    private ShoppingCart shoppingCart;
    private CartItemAdapter adapter;

    private final HttpCon.HttpConCallback<ShoppingCart> cartLoaded = new HttpCon.HttpConCallback<ShoppingCart>() {
        @Override
        public void success(int code, ShoppingCart cart, Request request) {
            render(cart);
        }

        @Override
        public void error(int code) {
            // HTTP error codes are handled the same way as a failed connection.
            failed();
        }

        @Override
        public void failed() {
            // The reply can arrive after the view is gone, so the view is checked before it is
            // touched.
            if (getView() != null) {
                getView().findViewById(R.id.cart_progress).setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setCartCallback(CartCallback cartCallback) {
        this.cartCallback = cartCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.cart_items_recycler);
        recyclerView.setLayoutManager(new CrashLessLinearLayoutManager(getActivity()));
        // The adapter starts with whatever cart is held, which is null on first creation; render
        // later passes it each new cart.
        adapter = new CartItemAdapter(getActivity(), shoppingCart);
        adapter.setCallbacks(this);
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.cart_proceed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReviewOrder();
            }
        });
        fetchCart();
    }

    /**
     * Loads the cart, adding the handed-in variant the first time.
     */
    public void fetchCart() {
        String url = URLs.SHOPPING_CART + ".json";
        if (variant != null && variant.length() > 0 && !variantAdded) {
            // For variant "123" the first call requests SHOPPING_CART/123/add_to_cart.json; later
            // calls request SHOPPING_CART.json.
            url = URLs.SHOPPING_CART + "/" + variant + "/add_to_cart.json";
            variantAdded = true;
        }
        load(Uri.parse(url).buildUpon());
    }

    private void load(Uri.Builder builder) {
        // An absent or empty pincode sends no zip parameter.
        Object pincode = SharedPref.getInstance().getPref("pincode");
        if (pincode != null && !pincode.equals("")) {
            builder.appendQueryParameter("zip", pincode.toString());
        }
        // The payment method is chosen once and stored: payu_redirect when the prepaid_as_default
        // config is "true" or missing, cod otherwise. Every request then sends it as
        // payment_method.
        if (SharedPref.getInstance().getPrefString("payment") == null)
            SharedPref.getInstance().setPref("payment", AppConfig.getInstance().get("prepaid_as_default", "true").equals("true") ? "payu_redirect" : "cod");
        builder.appendQueryParameter("payment_method", SharedPref.getInstance().getPrefString("payment"));
        if (getView() != null) {
            getView().findViewById(R.id.cart_progress).setVisibility(View.VISIBLE);
        }
        HttpCon.getInstance().get(builder.build(), cartLoaded, ShoppingCart.class);
    }

    private void render(ShoppingCart cart) {
        if (getView() == null) return;
        View view = getView();
        view.findViewById(R.id.cart_progress).setVisibility(View.GONE);
        shoppingCart = cart;
        adapter.updateArgs(cart);
        adapter.notifyDataSetChanged();
        // A null cart, a null item list or a list with no items all show the empty state and hide
        // the summary.
        boolean empty = cart == null || cart.getCart_items() == null || cart.getCart_items().isEmpty();
        view.findViewById(R.id.cart_empty).setVisibility(empty ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.cart_summary).setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            ((TextView) view.findViewById(R.id.cart_total)).setText("Total: Rs " + cart.getGrand_total_amount());
            ((TextView) view.findViewById(R.id.cart_coupon_message)).setText(cart.getCoupon_message() == null ? "" : cart.getCoupon_message());
        }
    }

    private void openReviewOrder() {
        if (shoppingCart == null) return;
        FragmentReviewOrder reviewOrder = new FragmentReviewOrder();
        // The review step is told whether cash on delivery is the stored payment method.
        reviewOrder.updateArguments(shoppingCart, "cod".equals(SharedPref.getInstance().getPrefString("payment")));
        // The placed-order callback is passed on to the review step; this fragment never calls it
        // itself.
        reviewOrder.setCartCallback(cartCallback);
        reviewOrder.setCallback(new FragmentReviewOrder.ReviewOrderCallback() {
            @Override
            public void updateShoppingCart(ShoppingCart shoppingCart) {
                render(shoppingCart);
            }
        });
        DisplayUtils.showFragment(getActivity(), reviewOrder, "review_order");
    }

    /**
     * Sets the item's quantity to 0.
     */
    @Override
    public void removeItem(int position) {
        // position indexes the items of the last rendered cart, so the cart must already be
        // loaded.
        ShoppingCart.CartItem cartItem = shoppingCart.getCart_items().get(position);
        // Reuses load, so the stored pincode and payment method are sent and the reply re-renders
        // through cartLoaded.
        load(Uri.parse(URLs.SHOPPING_CART + "/" + cartItem.getVariant() + "/add_to_cart.json").buildUpon()
                .appendQueryParameter("quantity", "0"));
    }

    @Override
    public void editItem(int position) {
        FragmentDialogSizeSelection sizeSelection = new FragmentDialogSizeSelection();
        // The size dialog gets the item and hands its updated cart back through the callback
        // below.
        sizeSelection.setArgs(shoppingCart.getCart_items().get(position));
        sizeSelection.setCallback(new ShoppingCartInterface() {
            @Override
            public void update(ShoppingCart shoppingCart) {
                render(shoppingCart);
            }
        });
        sizeSelection.show(getFragmentManager(), "cart_size_selection");
    }

    @Override
    public void viewProduct(int currentIndex) {
        ((HomeActivity) getActivity()).showProductDetailsPage(shoppingCart.getCart_items().get(currentIndex).getProduct_id(), false);
    }

    /**
     * Asks for the delivery pincode, stores it and reloads the cart for it.
     */
    @Override
    public void enterPincode() {
        final EditText pincode = new EditText(getActivity());
        // A numeric keypad is used; the value is trimmed but not otherwise checked before it is
        // stored.
        pincode.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(getActivity()).setTitle("Enter pincode").setView(pincode)
                .setPositiveButton("CHECK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPref.getInstance().setPref("pincode", pincode.getText().toString().trim());
                        // This only reloads the cart, since any handed-in variant was already
                        // added on the first load.
                        fetchCart();
                    }
                }).show();
    }
}
