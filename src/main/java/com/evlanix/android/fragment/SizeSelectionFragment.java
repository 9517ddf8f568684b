/*
 * Shows a product's prices and a tappable list of its size options in a dialog opened from either
 * of two product detail screens. Each argument constructor sets one click listener bound to the
 * fragment that opened the dialog. renderData builds one row per size and sends each tap to
 * whichever listener is set, then records the tapped option in selectedSize. On detach, the newer
 * host's isSizeSelected flag is reset to false.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evlanix.android.R;
import com.evlanix.android.listener.NewProductDetailsPageClickListener;
import com.evlanix.android.listener.ProductDetailsPageClickListener;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.SizeOption;
import com.evlanix.android.view.CustomFontTextView;

@SuppressLint("ValidFragment")
public class SizeSelectionFragment extends VoonikDialogFragment{

    /**
     * The two argument constructors each set only one of these listeners; after the no-argument
     * constructor both are null.
     */
    ProductDetailsPageClickListener productDetailsPageClickListener;
    NewProductDetailsPageClickListener newProductDetailsPageClickListener;
    /**
     * Last size option tapped in the list; stays null until a row is clicked.
     */
    public SizeOption selectedSize;
    boolean showCart;
    /**
     * Stored only by the second constructor, so that onDetach can clear its isSizeSelected flag.
     */
    NewProductDetailsFragment pproductDetailsFragment;

    /**
     * Width is forced to MATCH_PARENT after super so the dialog spans the screen width.
     */
    public SizeSelectionFragment(ProductDetailsFragment productDetailsFragment, boolean showCart){
        super(productDetailsFragment, R.layout.size_selection, productDetailsFragment.getClickListener());
        this.showCart = showCart;
        this.productDetailsPageClickListener=new ProductDetailsPageClickListener(productDetailsFragment, this);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * With this constructor no listener or host is set, so size taps only record selectedSize and
     * the guide text gets no click listener.
     */
    public SizeSelectionFragment() {
    }

    public SizeSelectionFragment(NewProductDetailsFragment pproductDetailsFragment, boolean showCart) {
        super(pproductDetailsFragment, R.layout.size_selection, pproductDetailsFragment.getClickListener());
        this.showCart = showCart;
        this.pproductDetailsFragment = pproductDetailsFragment;
        this.newProductDetailsPageClickListener = new NewProductDetailsPageClickListener(pproductDetailsFragment, this);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        AQuery aq = new AQuery(view);
        Product product = this.getSelectedProduct();
        aq.id(R.id.price).text(product.getPrice());
        aq.id(R.id.original_price).text(product.getOriginalPrice());
        // The discount is wrapped in text; for example, 20 becomes "(Save 20%)".
        aq.id(R.id.discount).text("(Save "+product.getDiscount()+"%)");
        TextView originalPriceText=aq.id(R.id.original_price).getTextView();
        // OR-ing the strike-through flag into the current flags crosses out the original price and
        // keeps any other paint flags already set.
        originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    }

    @Override
    public void renderData() {

        Log.d(null,"renderData");
        final View rootView=this.getView();
        ViewGroup sizelistView = (ViewGroup) this.getView().findViewById(R.id.size_list);
        // Removing the old rows first means repeated renderData calls replace the list instead of
        // appending duplicate rows.
        sizelistView.removeAllViews();
        final Product product = this.getSelectedProduct();


        // Tags the confirm button with the showCart flag given to the constructor, so code that
        // handles the click can read it from the view.
        this.getView().findViewById(R.id.confirm_buy).setTag(showCart);
        int sizeCount = product.getSizes().length;
        final SizeOption[] sizes=product.getSizes();

        for(int i = 0; i < sizeCount; i++){
            View sizeView= View.inflate(this.getActivity().getApplicationContext(),R.layout.size_each_element,null);
            // Each row is tagged with its size id, which selectSize later compares against the
            // product's selected size.
            sizeView.setTag(sizes[i].getId());

            final CustomFontTextView size = (CustomFontTextView) sizeView.findViewById(R.id.size_value);
            // A name equal to "Free size" in any letter case is shortened, so "FREE SIZE" shows as
            // "FS"; every other name is shown unchanged.
            size.setText(sizes[i].getName().equalsIgnoreCase("Free size")?"FS":sizes[i].getName());
            sizelistView.addView(sizeView);
            // The loop index is copied into a final local so the anonymous listener can pick the
            // matching option when tapped.
            final int x=i;
            sizeView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The newer listener is used if it is set; in either branch
                            // selectedSize is updated after the listener call.
                            if(newProductDetailsPageClickListener!=null) {
                                newProductDetailsPageClickListener.sizeSelected(v, sizes[x], rootView);
                            }else if(productDetailsPageClickListener != null){
                                productDetailsPageClickListener.sizeSelected(v, sizes[x], rootView);
                            }
                            selectedSize = sizes[x];
                        }
                    }
            );
        }

        // The guide text is wired to whichever listener exists; the check order is the reverse of
        // the tap handler, but the constructors set only one.
        if(productDetailsPageClickListener !=null) {
            this.getView().findViewById(R.id.size_selection_guide_text).setOnClickListener(productDetailsPageClickListener);
        }else if(newProductDetailsPageClickListener!=null ) {
            this.getView().findViewById(R.id.size_selection_guide_text).setOnClickListener(newProductDetailsPageClickListener);
        }
    }

    //Highlights the selected product's size in the size list
    public void selectSize(String variant) {
        // Compares each child's tag with the product's selected size: the match gets the selected
        // background and white text, and all others get the border and dark text; any exception is
        // printed and swallowed, so highlighting cannot crash the dialog.
        try {
            View sizelist = this.getView().findViewById(R.id.size_list);
            if(sizelist != null) {
                ViewGroup sizelistView = (ViewGroup) this.getView().findViewById(R.id.size_list);
                int numChilds =sizelistView.getChildCount();
                for (int i = 0; i < numChilds; i ++) {
                    TextView sizeView = (TextView) sizelistView.getChildAt(i);
                    if (sizeView.getTag().toString().equals(this.getSelectedProduct().getSelectedSize())) {
                        sizeView.setBackgroundResource(R.drawable.selected_button);
                        sizeView.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        sizeView.setBackgroundResource(R.drawable.border);
                        sizeView.setTextColor(Color.parseColor("#111111"));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onDetach(){
        super.onDetach();
        // Only the newer host has a selection flag; on the other path there is nothing to reset.
        if(pproductDetailsFragment != null){
            if(pproductDetailsFragment.isSizeSelected) {
                pproductDetailsFragment.isSizeSelected = false;
            }

        }
    }
}
