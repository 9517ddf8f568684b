/*
 * Shows each Wallet as a row with its logo, its offer message and a tick that is visible only for
 * the selected wallet. Rows are reused through convertView, and all their content is bound again
 * on every call.
 */
package com.evlanix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.payment.Wallet;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.StringUtils;

import java.util.List;

public class WalletAdapter extends BaseAdapter{

	List<Wallet> walletList;
	Context context;
	View convertView;

	public WalletAdapter(List<Wallet> walletList, Context context) {
		super();
		this.walletList = walletList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return walletList.size();
	}

	@Override
	public Object getItem(int position) {
		return walletList.get(position);	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when none is passed in for reuse; everything below is bound
		// again because a reused row still holds the previous wallet's values.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.wallet_item, parent, false);


		}

		ImageView icon = (ImageView) convertView
				.findViewById(R.id.logo);
		ImageUtil.loadImage(icon, walletList.get(position).getImageUrl());
		ImageView isSelectedIcon = (ImageView) convertView
				.findViewById(R.id.selectedItem);
		ImageUtil.loadImage(isSelectedIcon,R.drawable.quiz_selected_tick);
		TextView offerText =  (TextView) convertView
				.findViewById(R.id.offer_message);
		String offerMsg = walletList.get(position).getOfferMsg();
		// A non-empty offer message is written to the row; otherwise the row's text is cleared.
		if(offerMsg != null && !StringUtils.isEmpty(offerMsg)){
			offerText.setText(offerMsg);
		} else {
			offerText.setText("");
		}
		// The tick is always loaded but shown only when getSelected is true; INVISIBLE keeps the
		// tick's space reserved.
		isSelectedIcon.setVisibility(((Wallet)getItem(position)).getSelected() ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
	}
}
