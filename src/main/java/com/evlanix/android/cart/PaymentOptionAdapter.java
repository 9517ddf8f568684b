/*
 * Lists payment options in a RecyclerView, with an image and an optional offer line per row, and
 * keeps one option selected. Tapping a row reports the option's name to the callback, clears every
 * option's selected flag, marks the tapped one and redraws all rows.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.ImageUtil;

import java.util.ArrayList;

public class PaymentOptionAdapter extends RecyclerView.Adapter<PaymentOptionAdapter.CustomViewHolder> {

    private Context context;
    private ArrayList<PayOption> list = new ArrayList<>();
    private PaymentOptionCallback callback = null;
    private int layout = R.layout.list_nb;

    public PaymentOptionAdapter(Context context, ArrayList<PayOption> list, int layout) {
        this.context = context;
        // addAll copies the references into the adapter's own list. Entries the caller adds or
        // removes later do not change the rows, but selection flags set on the shared PayOption
        // objects are still seen by the caller.
        this.list.addAll(list);
        this.layout = layout;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(v);
        return customViewHolder;
    }
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final PayOption temp = list.get(position);
        ImageUtil.loadBigImage(holder.img, temp.getUrl());
        // Only null hides the offer line; an empty string leaves it visible.
        if (temp.getOffer() != null) {
            holder.tv.setText(temp.getOffer());
            holder.tv.setVisibility(View.VISIBLE);
        } else {
            holder.tv.setVisibility(View.GONE);
        }

        // Both branches set a background because rows are recycled and would otherwise keep the
        // previous row's border.
        if (temp.isSelected()) {
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_border_selected));
        } else {
            holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_border));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the flags change; without a callback the selection
                // still updates.
                if (callback != null) {
                    callback.selectedOption(temp.getName());
                }
                for (PayOption option : list) {
                    option.setSelected(false);
                }
                temp.setSelected(true);
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setCallback(PaymentOptionCallback callback) {
        this.callback = callback;
    }

    public interface PaymentOptionCallback {
        void selectedOption(String payOptionDortarix);
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView tv;

        public CustomViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            tv = (TextView) itemView.findViewById(R.id.tv);
        }
    }
}
