/*
 * Lists saved cards in a RecyclerView, showing issuer, number, a brand icon and a radio button,
 * and keeps one card selected. A tap sends the card's token and brand to the callback, clears the
 * selected flag on every card and marks the tapped card. It then rebinds all rows, so only the
 * tapped card's radio button stays checked. The adapter works on the caller's list itself, so the
 * selection flags it sets are visible to the caller.
 */
package com.evlanix.android.cart;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evlanix.android.R;

import especial.core.model.SavedCards;

import java.util.List;

public class SavedCardsAdapter extends RecyclerView.Adapter<SavedCardsAdapter.CustomViewHolder> {

    private List<SavedCards.SavedCard> savedcards;
    private Context context = null;
    private SavedCardCallback callback = null;

    public SavedCardsAdapter(Context context, List<SavedCards.SavedCard> savedCards) {
        // The list is stored as given, not copied. A null list shows no rows because getItemCount
        // returns zero.
        this.savedcards = savedCards;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_paymentoption_savedcard, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(v);
        return customViewHolder;
    }


    @Override
    public void onBindViewHolder(final CustomViewHolder holder, final int i) {
        holder.tvCardName.setText(savedcards.get(i).getCard_issuer());
        holder.tvCardNumber.setText(savedcards.get(i).getCard_number());
        // A switch on a String throws NullPointerException if the brand is null. A brand not
        // listed here clears the icon, so a recycled view shows none.
        switch (savedcards.get(i).getCard_brand()) {
            case "VISA":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_vbv), null, null, null);
                break;
            case "MASTERCARD":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_mastercard), null, null, null);
                break;
            case "MAESTRO":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_maestro), null, null, null);
                break;
            case "RUPAY":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_mastercard), null, null, null);
                break;
            case "AMEX":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_amex), null, null, null);
                break;
            case "DINERS":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_diners_club), null, null, null);
                break;
            case "DISCOVER":
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.dortarix_discover), null, null, null);
                break;
            default:
                holder.tvCardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }

        // Set from the model on every bind because recycled rows would otherwise keep the previous
        // card's check state.
        holder.radioButton.setChecked(savedcards.get(i).isSelected());

        // The listener captures the position from this bind; the notifyDataSetChanged below
        // rebinds every row, which renews the captured positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback gets the card's token and brand before any flag changes. With
                    // no callback set, the selection still moves.
                    callback.selectedCard(savedcards.get(i).getCard_token(), savedcards.get(i).getCard_brand());
                }
                for (SavedCards.SavedCard card : savedcards) {
                    card.setSelected(false);
                }
                savedcards.get(i).setSelected(true);
                // Rebinding all rows is what unchecks the radio button of the previously selected
                // card.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return (savedcards != null) ? savedcards.size() : 0;
    }


    public void setCallback(SavedCardCallback callback) {
        this.callback = callback;
    }

    public interface SavedCardCallback {
        void selectedCard(String payOptionDortarix, String brand);
    }


    public static class CustomViewHolder extends RecyclerView.ViewHolder {

        RadioButton radioButton;
        TextView tvCardName;
        TextView tvCardNumber;


        public CustomViewHolder(View rootView) {
            super(rootView);
            this.tvCardName = (TextView) rootView.findViewById(R.id.tvCardName);
            this.tvCardNumber = (TextView) rootView.findViewById(R.id.tvCardNumber);
            this.radioButton = (RadioButton) rootView.findViewById(R.id.rbOption);
        }

    }
}
