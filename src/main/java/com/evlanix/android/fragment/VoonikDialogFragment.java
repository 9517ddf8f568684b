/*
 * Dialog fragment that inflates a given layout and attaches one click listener to every clickable
 * view in it, tied to one of three product-detail fragments. Callers set position, size, height
 * percentage, full width and dimming through setters, which are read later in the lifecycle.
 * onViewCreated clears the dim. onStart applies gravity, offsets and size to the window, then
 * wires the listeners and calls renderData, and onResume can override the size by percentage. When
 * restored from saved state the dialog marks itself stale and dismisses, since a recreated
 * instance holds none of the constructor's references.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsSpinner;

import com.evlanix.android.model.Product;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.VoonikAnalyticsUtil;

@SuppressLint("ValidFragment")
public class VoonikDialogFragment extends DialogFragment {
	/**
	 * Each constructor sets only one of these three; getSelectedProduct reads productDetails
	 * first, else pproductDetails.
	 */
	private EspecialProductDetailsFragment eproductDetails;
	private NewProductDetailsFragment pproductDetails;
	private ProductDetailsFragment productDetails;
	/**
	 * Layout resource inflated in onCreateView.
	 */
	private int viewId;
	/**
	 * Window offsets {x, y}; with the bottom-left gravity set in onStart, x counts from the left
	 * edge and y from the bottom edge.
	 */
	private int[] location;
	private View.OnClickListener clickListener;
	/**
	 * Set when restored from saved state, so that onStart dismisses instead of laying out.
	 */
	private boolean stale;
	private boolean noDimBackground = false;
	private boolean fullWidth = false;
	/**
	 * Percent of screen height applied in onResume; 0 or less leaves the size from onStart.
	 */
	private int heightPercentage;
	boolean isInfoFragment = false;
	private int width = LayoutParams.MATCH_PARENT;
	private int height = LayoutParams.MATCH_PARENT;
	/**
	 * The height is applied in onStart only after setHeight; otherwise the window keeps its own
	 * height.
	 */
	private boolean heightSet = false;

	public VoonikDialogFragment() {

	}

	public VoonikDialogFragment(EspecialProductDetailsFragment p, int vid,
			View.OnClickListener cListener) {
		viewId = vid;
		eproductDetails = p;
		clickListener = cListener;
	}

	public VoonikDialogFragment(NewProductDetailsFragment p, int vid,
			View.OnClickListener cListener) {
		viewId = vid;
		pproductDetails = p;
		clickListener = cListener;
	}

	public VoonikDialogFragment(NewProductDetailsFragment p, int vid,
			View.OnClickListener cListener, boolean isInfoFragment) {
		viewId = vid;
		pproductDetails = p;
		clickListener = cListener;
		this.isInfoFragment = isInfoFragment;
	}

	public VoonikDialogFragment(ProductDetailsFragment p, int vid,
			View.OnClickListener cListener) {
		viewId = vid;
		productDetails = p;
		clickListener = cListener;
	}

	public VoonikDialogFragment(ProductDetailsFragment p, int vid,
			View.OnClickListener cListener, boolean isInfoFragment) {
		viewId = vid;
		productDetails = p;
		clickListener = cListener;
		this.isInfoFragment = isInfoFragment;
	}

	public Product getSelectedProduct() {
		return productDetails != null ? productDetails.getProduct()
				: pproductDetails.getProduct();
	}

	/**
	 * No-op hook that onStart calls last, after the click listeners are attached.
	 */
	public void renderData() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;
		Log.d(null, "onCreateView called");
		// A restored instance returns no view and closes at once.
		if (savedInstanceState != null) {
			stale = true;
			getDialog().dismiss();
		} else {
			v = inflater.inflate(viewId, container, false);
			// Requesting no title must happen before the dialog's content is set, and that is done
			// after onCreateView returns.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// style 0 is the normal dialog style
			setStyle(0,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		}
		return v;

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		if (noDimBackground) {
			getDialog().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}
	
	@Override
	public void onResume(){
		// E.g. 60 on a 1080x1920 screen gives 60*1920/100 = 1152 px of height at full width; the
		// local named width holds that height. Because onResume runs after onStart, this replaces
		// the size set there.
		if(heightPercentage>0){
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int width = heightPercentage * getResources().getDisplayMetrics().heightPixels /100;			
			getDialog().getWindow().setLayout(screenWidth,width);

		}
		super.onResume();
		GoogleAPIUtil.getInstance().trackFragmentView(this);
		VoonikAnalyticsUtil.getInstance().trackScreenView(getClass().getSimpleName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// If the superclass call throws, the exception is printed and the dialog is dismissed too.
		try {
			super.onActivityCreated(savedInstanceState);
			if (savedInstanceState != null) {
				stale = true;
				getDialog().dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
			getDialog().dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A tap outside the dialog cancels it.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();

		if (stale) {
			dialog.dismiss();
		} else {
			setStyle(0,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);

			Window window = getDialog().getWindow();
			WindowManager.LayoutParams params = window.getAttributes();

			if (location != null) {
				window.setGravity(Gravity.BOTTOM | Gravity.LEFT);

				params.x = location[0];
				params.y = location[1];
			}

			// Full width also clears the background and overwrites the width field, so later
			// setWidth values are replaced here on each start.
			if (fullWidth) {
				getDialog().getWindow().setBackgroundDrawable(
						new ColorDrawable(
								android.graphics.Color.TRANSPARENT));
				width = LayoutParams.MATCH_PARENT;
			}
			
		
			params.width = width;
			if (heightSet) {
				params.height = height;
			}
			// setLayout writes into the same attributes object as params, so the info dialog ends
			// up full screen in both directions whatever was set above.
			if (isInfoFragment) {
				getDialog().getWindow().setLayout(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				Log.d("DebugUser", "Product info");
			}

			window.setAttributes(params);

			// Runs after the window layout is set, walking the whole inflated tree.
			attachClickListener(getView());
			renderData();
		}
	}

	public int[] getLocation() {
		return location;
	}

	public void setLocation(int[] location) {
		this.location = location;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
		this.heightSet = true;
	}

	/**
	 * Falls back to this fragment when no listener was given and a subclass implements
	 * OnClickListener. Spinners are skipped because AdapterView subclasses throw on
	 * setOnClickListener. Children are visited whether or not their parent is clickable. Any
	 * exception is logged and ends the walk.
	 */
	public void attachClickListener(View v) {
		try
		{
		if (clickListener == null && this instanceof View.OnClickListener) {
			clickListener = (View.OnClickListener) this;
		}

		if (clickListener == null || v == null) {
			return;
		}
		if (v.isClickable() && !(v instanceof AbsSpinner)) {
			v.setOnClickListener(clickListener);
		}

		if (v instanceof ViewGroup) {
			ViewGroup layout = (ViewGroup) v;

			int vgId = layout.getChildCount();

			for (int i = 0; i < vgId; i++) {
				View inView = layout.getChildAt(i);

				attachClickListener(inView);

			}
		}

		}
		catch (Exception e)
		{
			GoogleAPIUtil.getInstance().logCaughtException(e);
		}

	}

	public ProductDetailsFragment getProductDetails() {
		return productDetails;
	}

	public NewProductDetailsFragment getPproductDetails() {
		return pproductDetails;
	}

	public void setProductDetails(ProductDetailsFragment productDetails) {
		this.productDetails = productDetails;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public boolean isNoDimBackground() {
		return noDimBackground;
	}

	public void setNoDimBackground(boolean noDimBackground) {
		this.noDimBackground = noDimBackground;
	}

	public boolean isFullWidth() {
		return fullWidth;
	}

	public void setFullWidth(boolean fullWidth) {
		this.fullWidth = fullWidth;
	}

	public int getHeightPercentage() {
		return heightPercentage;
	}

	public void setHeightPercentage(int heightPercentage) {
		this.heightPercentage = heightPercentage;
	}

}
