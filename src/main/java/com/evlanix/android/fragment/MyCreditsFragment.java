/*
 * Shows the user's credit balances and coupon list as two tabs, switched by changing which
 * container is visible and restyling the tab views. Button texts and the visibility of the refer
 * and recharge buttons come from AppConfig keys, with resource strings as defaults. onStart draws
 * the "credit_data" cached in AppConfig. onResume fetches the logged-in user's data, stores
 * "credit_data" in AppConfig, redraws it and fills the coupon list through CouponsAdapter. Each
 * time a coupon list arrives, the count saved in SharedPref is updated, and if the count grew, a
 * rating prompt is requested 3 seconds later. Copy buttons in the rows carry their row position as
 * a tag, which onClick uses to find the coupon and copy its code to the clipboard.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.JSONUtil;
import com.evlanix.android.util.SharedPref;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MyCreditsFragment extends VoonikFragment implements OnClickListener {
	public static final String SCREEN_NAME = "My Credits Page";
    private FragmentActivity fragmentActivity;
    private static String TAG = MyCreditsFragment.class.getSimpleName();
    /**
     * A one-shot flag that onViewCreated clears, so a later view recreation opens on the credits
     * tab.
     */
    private boolean showCouponsTab;
    CouponsAdapter adapter;
	/**
	 * The activity passed in is used by the click handlers below; when it is null, onViewCreated
	 * falls back to getActivity().
	 */
	public MyCreditsFragment(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}

    /**
     * Passing true makes the coupons tab open on the first view creation.
     */
    public MyCreditsFragment(FragmentActivity fragmentActivity, boolean couponsTab) {
        this.fragmentActivity = fragmentActivity;
        if(couponsTab){
            showCouponsTab = true;
        }
    }

    public MyCreditsFragment() {
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(null, "onCreateView called");

        View myCreditsFragment = inflater.inflate(R.layout.fragment_my_credits,
				container, false);
		return myCreditsFragment;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
        if (fragmentActivity == null) {
            fragmentActivity = getActivity();
        }
        final AQuery aq = new AQuery(getView());
        // Each text comes from an AppConfig key, falling back to a resource string, and is parsed
        // as HTML.
        aq.id(R.id.refernEarnInst).text(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_button_message", getResources().getString(R.string.refernearn))));
        aq.id(R.id.refernEarnInst_message).text(Html.fromHtml(AppConfig.getInstance().get("refernEarnInst_message", getResources().getString(R.string.refernEarnInst_message))));
        aq.id(R.id.rechargeMobile_message).text(Html.fromHtml(AppConfig.getInstance().get("rechargeMobile_message", getResources().getString(R.string.rechargeMobile_message))));
        
        // Only the exact string "true" hides the buttons; any other value, including the "false"
        // default, shows them.
        if(AppConfig.getInstance().get("hide_recharge_button", "false").equals("true")){
            aq.id(R.id.rechargeMobile).gone();
            aq.id(R.id.rechargeMobile_message).gone();
        }
        else{
            aq.id(R.id.rechargeMobile).visible();
            aq.id(R.id.rechargeMobile_message).visible();
        }
        
        // There is no else branch, so unless the config hides them, refer-and-earn keep their
        // visibility from the layout.
        if(AppConfig.getInstance().get("hide_referandearn_button", "false").equals("true")){
            aq.id(R.id.refernEarnInst).gone();
            aq.id(R.id.refernEarnInst_message).gone();
        }
        
        // Initial state: the credits tab is highlighted and the coupons container is hidden.
        aq.id(R.id.my_credits_tab).getView().setBackgroundResource(R.drawable.tabs_button_bg);
        aq.id(R.id.coupon_container).visibility(View.GONE);
        OnClickListener listener= new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.my_credits_tab) {
                    aq.id(R.id.my_credits_tab).getView().setBackgroundResource(R.drawable.tabs_button_bg);
                    // The inactive tab loses the tab drawable and gets a flat colour.
                    aq.id(R.id.my_coupons_tab).getView().setBackgroundColor(Color.parseColor("#51576f"));
                    aq.id(R.id.credits_container).visible();
                    aq.id(R.id.coupon_container).gone();
				} else if (v.getId() == R.id.my_coupons_tab) {
					aq.id(R.id.my_coupons_tab).getView().setBackgroundResource(R.drawable.tabs_button_bg);
					aq.id(R.id.my_credits_tab).getView().setBackgroundColor(Color.parseColor("#51576f"));
					aq.id(R.id.credits_container).gone();
					aq.id(R.id.coupon_container).visible();
                }
			}
		};
        aq.id(R.id.my_credits_tab).clicked(listener);
        aq.id(R.id.my_coupons_tab).clicked(listener);

        // The programmatic click runs the tab listener above, which switches to the coupons tab.
        if(showCouponsTab){
            aq.id(R.id.my_coupons_tab).click();
            showCouponsTab = false;
        }

        aq.id(R.id.refernEarnInst).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {

                SocialShareCreditsFragment socialsharecreditsFragment = new SocialShareCreditsFragment(
                        fragmentActivity, false, null);
                socialsharecreditsFragment.setFullWidth(true);
                FragmentTransaction ft = fragmentActivity
                        .getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                ft.addToBackStack(null);
                socialsharecreditsFragment
						.show(ft, "Social_share_credit_dialog");
			    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Refer Click", SharedPref.getInstance().getPrefString("email"));
            }
        });

        aq.id(R.id.rechargeMobile).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeMobileFragment rechargeFragment = new RechargeMobileFragment();
                DisplayUtils.showFragment(fragmentActivity, rechargeFragment, "recharge_mobile");
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Recharge Click", SharedPref.getInstance().getPrefString("email"));
            }
        });

        // The withdraw button only records an analytics event.
        aq.id(R.id.withdramAmount).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Withdraw Click", SharedPref.getInstance().getPrefString("email"));
            }
        });
        verifyLoggedIn();
        
    }

    @Override
	public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
		Log.d(TAG, "onResume");
		// A fresh fetch runs on every resume, so the balances and coupons are refreshed each time
		// the screen comes back.
		HttpClientHelper.getInstance().request(0,
                "app_preferences/loggedin_user_data.json", null, null,
				new CallbackWrapperStack.CallbackWrapper() {
            @Override
            public void callback(String url, String jsonStr,
                                 AjaxStatus status, Properties ep) {
                try {
                    // On 401, logout starts and the body is not parsed.
                    if (status.getCode() == 401) { // Handle session expiry
                        SessionManager.getInstance().logout(
                                (HomeActivity) getActivity());
                        return;
                    }
                    // A body that is not JSON throws JSONException here; it is caught below and
                    // the screen keeps the cached values.
                    JSONObject json = new JSONObject(jsonStr);
                    Log.d(null, "Loggedin user json : " + jsonStr);
                    if (json != null) {
                        HashMap<String, Object> verifyAuthenticateResponse = (HashMap<String, Object>) JSONUtil.fromJson(json);
                        // The credit data is saved before showCreditData, which reads it back from
                        // AppConfig, so a later onStart shows these values before the next fetch
                        // returns.
                        AppConfig.getInstance().set("credit_data", verifyAuthenticateResponse.get("credit_data"));
                        showCreditData();
                        // When the response has no "coupons" key, the list that is already shown
                        // stays unchanged.
                        if (verifyAuthenticateResponse.containsKey("coupons")) {
                            showCouponsData((List) verifyAuthenticateResponse.get("coupons"));
                        }
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }

			// Errors are ignored, so the cached credit data stays on screen.
			@Override
			public void onError(String url, String data, AjaxStatus status) {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		showCreditData();
	}


	/**
	 * Returns 0 when no count has been saved; a saved value that is not a number makes parseInt
	 * throw NumberFormatException.
	 */
	private int getCouponCount() {
		int couponCount = 0;
		String couponCountStr = SharedPref.getInstance().getPrefString("coupon_count");
		if (couponCountStr != null) {
			couponCount = Integer.parseInt(couponCountStr.toString());
		}
		return couponCount;
	}

	private void showCouponsData(List data) {
		try {
			// Even after this early return the finally block runs, so the saved count and the
			// rating check are updated even when nothing is drawn.
			if (getView() == null || getActivity() == null) {
				return;
			}
			final ListView couponList = (ListView) getView().findViewById(R.id.coupons_list);
			
			hideProgress();
			List coupons = data;
			// An empty list shows no_coupons_message and clears the list.
			if (coupons.size() > 0) {
				// The list is copied into an array because the adapter is built from a Map array.
				Map[] couponsArray = new Map[data.size()];
				if(coupons.size() > 0) {
				    for (int i = 0; i < data.size(); i++) {
						Map coupon = (Map) coupons.get(i);
						couponsArray[i] = coupon;
				    }
                    ListView couponListView = (ListView) couponList.findViewById(R.id.coupons_list);
                    // getView below inflates my_coupons_item itself, so the resource id given here
                    // is only stored.
                    adapter = new CouponsAdapter(getActivity().getApplicationContext(), R.id.coupon_item_content, couponsArray);
                    couponListView.setAdapter(adapter);
                    couponListView.setSelection(0);
                    View emptyMessageView = getView().findViewById(R.id.no_coupons_message);
                    if (emptyMessageView != null) {
                        emptyMessageView.setVisibility(View.GONE);
                    }
				}
			} else {
				couponList.setAdapter(null);
				View emptyPageMessageView = getView().findViewById(R.id.no_coupons_message);
				if (emptyPageMessageView != null) {
					emptyPageMessageView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
			return;
		} finally {
		    // Example: with 2 saved and 3 received, the pref becomes 3 and a rating prompt is
		    // requested after 3000 ms; with 1 received, the pref becomes 1 and no prompt is
		    // requested; with 2 received, nothing changes.
		    int coupons_count = getCouponCount();
			if (data.size() != coupons_count) {
			    SharedPref.getInstance().setPref("coupon_count", Integer.valueOf(data.size()));
			}
			if(data.size() > coupons_count){
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        if(getActivity()!=null){
                            ((HomeActivity)getActivity()).askForRatingIfSuitable(true);
                        }
                        GoogleAPIUtil.getInstance().trackEvent("Rating", "Popup Requested", "After coupon_Count change ");
                    }
                }, 3000);
            }
		}
	}
	

	@Override
	public void onClick(View v) {
		Object tag;
		tag =  v.getTag();
		switch (v.getId()) {
		case R.id.copy_btn:
            // The tag is the row position that CouponsAdapter.getView stored on the copy button,
            // and it indexes the adapter.
            int itemPosition = Integer.parseInt(tag.toString());
            Map coupon = adapter.getItem(itemPosition);
			String coupon_code = coupon.get("code").toString();
            // Before API 11 the android.text ClipboardManager takes plain text; from API 11 on,
            // the code is wrapped in a labelled ClipData.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(coupon_code);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", coupon_code);
                clipboard.setPrimaryClip(clip);
            }
            // The toast shows the code in upper case, matching the row display, while the
            // clipboard receives the code as stored.
            Toast.makeText(getActivity(), "Copied code: " + coupon_code.toUpperCase() +" to clipboard", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	private void showCreditData() {
		// The map is whatever JSONUtil.fromJson produced; its values are only concatenated into
		// strings, so a missing key shows as "null".
		@SuppressWarnings("unchecked")
        HashMap<String,Integer> cd = (HashMap<String,Integer>) AppConfig.getInstance().getObject("credit_data");
		Log.d(TAG, cd + "");
		// Before the first successful fetch nothing is cached, and the views keep their layout
		// text.
		if(cd != null) {
			AQuery aq = new AQuery(getView());
			aq.id(R.id.approved_credits).text(cd.get("approved_credits")+"");
			aq.id(R.id.unapproved_credits).text(cd.get("unapproved_credits")+"");
		}
	}

	@Override
	public String getScreenName() {
		return SCREEN_NAME;
	}


    /**
     * Builds one coupon row per map, filling the value, code, expiry and conditions views from the
     * keys of the same names; a key that is missing leaves that view's layout text.
     */
    class CouponsAdapter extends ArrayAdapter<Map> {
        Context mContext;
        int layoutResourceId;
        Map data[] = null;

        public CouponsAdapter(Context mContext, int layoutResourceId, Map[] data) {
            super(mContext, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.mContext = mContext;
            this.data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map coupon = getItem(position);
            // A new row is inflated on each call, and convertView is not reused.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_coupons_item, parent, false);
            AQuery aq = new AQuery(view);
            try {
                if (coupon.get("value") != null) {
                    aq.id(R.id.coupon_value).text(coupon.get("value").toString());
                }

                if (coupon.get("code") != null) {
                    aq.id(R.id.referral_coupon_code).text(coupon.get("code").toString().toUpperCase());
                }

                if (coupon.get("expires_at") != null) {
                    aq.id(R.id.number_days_left).text(coupon.get("expires_at").toString());
                }

                if (coupon.get("conditions") != null) {
                    aq.id(R.id.condition_coupon_redeem).text(coupon.get("conditions").toString());
                }
                // The copy button routes to the fragment's onClick, which reads the position tag
                // set below.
                aq.id(R.id.copy_btn).clicked(MyCreditsFragment.this);


                // The position stored here is what onClick parses back to find the coupon.
                aq.id(R.id.coupon_issue_date).tag(position);
                aq.id(R.id.referral_coupon_code).tag(position);
                aq.id(R.id.copy_btn).tag(position);
            }
            catch (Exception e) {
                // The exception is logged and the partly filled row is still returned.
                GoogleAPIUtil.getInstance().logCaughtException(e);
            }
            return view;
        }
    }
}
