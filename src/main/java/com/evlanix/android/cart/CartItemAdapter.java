/*
 * Binds each cart item of a ShoppingCart into a row: title, seller, size, quantity, the MRP times
 * quantity, the charged price, a discount badge, delivery text and the product image.
 * onBindViewHolder works out the discount with getItemDiscount and fills the delivery lines
 * through checkDeliveryMSG. It then wires the row's controls to an optional
 * CartItemAdapterCallbacks, passing the row position. updateArgs swaps in a new cart, and
 * getItemCount follows whichever cart is current, reporting zero when there is none.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.ImageUtil;

import especial.core.model.ShoppingCart;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.CustomViewHolder> {

    private ShoppingCart shoppingCart = null;
    private Context context = null;
    private int dp = 0;
    private CartItemAdapterCallbacks callbacks = null;

    public CartItemAdapter(Context context, ShoppingCart shoppingCart) {
       this.context = context;
        this.shoppingCart = shoppingCart;
    }

    /**
     * Only the reference is replaced; the adapter does not notify RecyclerView itself, so the
     * caller has to trigger a refresh before the rows show the new cart.
     */
    public void updateArgs(ShoppingCart shoppingCart) {
        this.shoppingCart = shoppingCart;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cartitem_recycler, parent, false);

        CustomViewHolder tsvh = new CustomViewHolder(v);
        return tsvh;
    }

    @Override
    public void onBindViewHolder(final CartItemAdapter.CustomViewHolder holder, final int position) {
        final ShoppingCart.CartItem cartItem = shoppingCart.getCart_items().get(position);
        holder.cart_item_product_title.setText(cartItem.getTitle().toUpperCase());
        holder.cart_item_product_seller.setText(cartItem.getSeller());
        holder.cart_item_size_text.setText(cartItem.getSize());
        holder.cart_item_qty_text.setText(cartItem.getQuantity()+"");

        // The struck-through figure is the per-unit original amount times quantity, so 1000 and 2
        // show Rs 2000, while the total below shows getPrice as is.
        holder.cart_item_price_value.setText("Rs "+getMultipliedMRP(cartItem.getOriginal_amo(),cartItem.getQuantity()));
        // getItemDiscount returns a whole-number percentage as a string. Only a positive value
        // shows the badge and the MRP. A zero or negative result, meaning the price is at or above
        // the MRP, hides the badge and makes the MRP INVISIBLE, so it keeps its space instead of
        // collapsing.
        String discount = getItemDiscount(cartItem.getPrice(),cartItem.getOriginal_amo(),cartItem.getQuantity());
        if(!discount.trim().isEmpty() && Integer.parseInt(discount.trim()) > 0 ) {
            holder.discount.setVisibility(View.VISIBLE);
            holder.cart_item_price_value.setVisibility(View.VISIBLE);
            holder.discount.setText("(Save " + discount + "%)");
            holder.cart_item_price_value.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            holder.discount.setVisibility(View.GONE);
            holder.cart_item_price_value.setVisibility(View.INVISIBLE);
        }
        holder.cart_item_total_price.setText("Rs "+cartItem.getPrice());

        checkDeliveryMSG(holder,cartItem);

        ImageUtil.loadImage(holder.cartItemImage, cartItem.getImage());

        // Each listener below captures the position at bind time and does nothing until
        // setCallbacks has been called.
        holder.cart_item_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callbacks != null){
                    callbacks.removeItem(position);
                }
            }
        });

        // The config flag defaults to "false"; only the exact string "true" hides the edit
        // control, and any other value shows it.
        if(AppConfig.getInstance().get("disable_item_edit_from_new_cart","false").equals("true")){
            holder.cart_item_edit_size_quantity.setVisibility(View.GONE);
        }
        else{
            holder.cart_item_edit_size_quantity.setVisibility(View.VISIBLE);
        }

        holder.cart_item_edit_size_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callbacks != null){
                    callbacks.editItem(position);
                }
            }
        });

        holder.cart_item_product_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callbacks != null){
                    callbacks.viewProduct(position);
                }
            }
        });

        holder.cartItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callbacks != null){
                    callbacks.viewProduct(position);
                }
            }
        });

        holder.cart_item_delivery_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delivery line responds only while checkDeliveryMSG has put text containing
                // "Enter pincode" there, so the pincode prompt depends on the wording of the
                // item's messages.
                if(holder.cart_item_delivery_info.getText().toString().contains("Enter pincode")){
                    if(callbacks != null){
                        callbacks.enterPincode();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only a missing cart is checked here; the item list itself is dereferenced without a
        // check.
        return (null != shoppingCart ? shoppingCart.getCart_items().size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single list_cartitem_recycler layout.
        return 0;
    }

    /**
     * A minimum-purchase message takes precedence over everything else. Otherwise the shown text
     * depends on COD and prepaid availability. With no delivery message, only the second line is hidden.
     */
    private void checkDeliveryMSG(final CartItemAdapter.CustomViewHolder holder, final ShoppingCart.CartItem cartItem) {
        // The second line is reset first because rows are recycled. Only the COD-only and
        // prepaid-only branches below show it again.
        holder.cart_item_delivery_fail_info.setVisibility(View.GONE);
        ShoppingCart.DeliveryTimeMessage deliveryTimeObject = cartItem.getDelivery_time_message();
        if (deliveryTimeObject != null) {
            final boolean isMinValueCart = deliveryTimeObject.is_min_purchase();
            if (isMinValueCart) {
                holder.cart_item_delivery_info.setText(Html.fromHtml(deliveryTimeObject.getMessage()));
            } else {

                boolean codAvailablity, prepaidOrderAvailablity;
                Log.d("Delivery", "cartItem: " + cartItem.toString());
                codAvailablity = cartItem.isCod_availability();
                prepaidOrderAvailablity = cartItem.isPrepaid_availability();
                Log.d("Delivery", "codAvailability: " + codAvailablity + " prepaidAvailability: " + prepaidOrderAvailablity);
                // A prepaid message equal to this exact text is treated as prepaid being
                // unavailable, whatever the flag said. This can move an item from the
                // both-available branch to the COD-only branch or the fallback.
                if (cartItem.getPrepaid_message() != null && cartItem.getPrepaid_message().equals("Dispatched in - working days.")) {
                    prepaidOrderAvailablity = false;
                }
                // Both available shows the COD message alone. COD only shows it with the prepaid
                // message underneath. Prepaid only shows the prepaid message with the COD message
                // underneath. Neither falls back to the delivery-time message.
                if (codAvailablity && prepaidOrderAvailablity) {
                    Log.d("Delivery", "codAvailability && prepaidAvailability");
                    holder.cart_item_delivery_info.setText(Html.fromHtml(cartItem.getCod_message()));
                } else if (codAvailablity) {
                    Log.d("Delivery", "codAvailability");
                    holder.cart_item_delivery_info.setText(Html.fromHtml(cartItem.getCod_message()));
                    holder.cart_item_delivery_fail_info.setVisibility(View.VISIBLE);
                    holder.cart_item_delivery_fail_info.setText(cartItem.getPrepaid_message());
                } else if (prepaidOrderAvailablity) {
                    Log.d("Delivery", "prepaidAvailability");
                    holder.cart_item_delivery_info.setText(Html.fromHtml(cartItem.getPrepaid_message()));
                    holder.cart_item_delivery_fail_info.setVisibility(View.VISIBLE);
                    holder.cart_item_delivery_fail_info.setText(cartItem.getCod_message());
                } else {
                    holder.cart_item_delivery_info.setText(Html.fromHtml(deliveryTimeObject.getMessage()));
                }
            }
        }
    }

    /**
     * For several units, price is taken as a total and divided by quantity before it is compared
     * with originalPrice as a unit price. For example, price 1800, quantity 2 and original 1000
     * give a unit price of 900 and round(100 / 1000 * 100) = 10.
     */
    private String getItemDiscount(int price, int originalPrice, int quantity){
        int discount = 0;
        double diff = 0;
            // Equal prices skip the division and give 0; price 900 and original 1000 give diff
            // 0.1, which becomes 10.
            if (quantity == 1) {
                if (price != originalPrice) {
                    diff = (double) (originalPrice - price) / originalPrice;
                }
                discount = (int) Math.round(diff * 100);
            }else{
                // Integer division drops the remainder, so 1999 / 2 gives 999.
                int newPrice = price / quantity;
                int unitOriginalPrice = originalPrice;
                if((newPrice) != (unitOriginalPrice)){
                    discount = (int) Math.round((double) (unitOriginalPrice - newPrice) / unitOriginalPrice * 100);
                }
            }
            return String.valueOf(discount);
    }

    private String getMultipliedMRP(int original_amo, int quantity){
        return String.valueOf(original_amo*quantity);
    }

    /**
     * Looks each view up once per inflated row so that binding can reuse them without searching
     * again.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView cartItemImage;
        TextView cart_item_product_title;
        TextView cart_item_product_seller;
        TextView cart_item_size_view;
        TextView cart_item_size_text;
        TextView cart_item_quantity_view;
        TextView cart_item_qty_text;
        TextView cart_item_price_value;
        TextView discount;
        TextView cart_item_total_price;
        TextView cart_item_return_text;
        ImageButton cart_item_remove;
        TextView cart_item_delivery_fail_info;
        TextView cart_item_delivery_info;
        TextView cart_item_message_1;
        TextView cart_item_message_2;
        LinearLayout cart_item_remove_layout;
        ImageView cart_item_qty_dropdown;
        ImageView cart_item_size_dropdown;
        LinearLayout cart_item_size_control;
        LinearLayout cart_item_quantity_control;
        LinearLayout cart_item_edit_size_quantity;


        public CustomViewHolder(View convertView) {
            super(convertView);
            this.cartItemImage = (ImageView) convertView.findViewById(R.id.cart_item_image);
            this.cart_item_product_title = (TextView) convertView.findViewById(R.id.cart_item_product_title);
            this.cart_item_product_seller = (TextView) convertView.findViewById(R.id.cart_item_product_seller);
            this.cart_item_size_view = (TextView) convertView.findViewById(R.id.cart_item_size_view);
            this.cart_item_size_text = (TextView) convertView.findViewById(R.id.cart_item_size_text);
            this.cart_item_quantity_view = (TextView) convertView.findViewById(R.id.cart_item_quantity_view);
            this.cart_item_qty_text = (TextView) convertView.findViewById(R.id.cart_item_qty_text);
            this.cart_item_price_value = (TextView) convertView.findViewById(R.id.cart_item_price_value);
            this.discount = (TextView) convertView.findViewById(R.id.discount);
            this.cart_item_total_price = (TextView) convertView.findViewById(R.id.cart_item_total_price);
            this.cart_item_return_text = (TextView) convertView.findViewById(R.id.cart_item_return_text);
            this.cart_item_remove = (ImageButton) convertView.findViewById(R.id.cart_item_remove);
            this.cart_item_delivery_fail_info = (TextView) convertView.findViewById(R.id.cart_item_delivery_fail_info);
            this.cart_item_delivery_info = (TextView) convertView.findViewById(R.id.cart_item_delivery_info);
            this.cart_item_message_1 = (TextView) convertView.findViewById(R.id.cart_item_message_1);
            this.cart_item_message_2 = (TextView) convertView.findViewById(R.id.cart_item_message_2);
            this.cart_item_remove_layout = (LinearLayout) convertView.findViewById(R.id.cart_item_remove_layout);
            this.cart_item_qty_dropdown = (ImageView) convertView.findViewById(R.id.cart_item_qty_dropdown);
            this.cart_item_size_dropdown = (ImageView) convertView.findViewById(R.id.cart_item_size_dropdown);
            this.cart_item_size_control = (LinearLayout) convertView.findViewById(R.id.cart_item_size_control);
            this.cart_item_quantity_control = (LinearLayout) convertView.findViewById(R.id.cart_item_quantity_control);
            this.cart_item_edit_size_quantity = (LinearLayout) convertView.findViewById(R.id.edit_size_quantity);
        }
    }

    public void setCallbacks(CartItemAdapterCallbacks callbacks){
        this.callbacks = callbacks;
    }

    /**
     * Implemented by the cart screen. The positions are indexes into the current cart's item list,
     * and enterPincode carries no row index.
     */
    public interface CartItemAdapterCallbacks{
        void removeItem(int position);
        void editItem(int position);
        void viewProduct(int currentIndex);
        void enterPincode();
    }
}
