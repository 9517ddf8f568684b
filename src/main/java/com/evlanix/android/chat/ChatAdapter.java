/*
 * Adapter that turns a shared Chats list into RecyclerView rows: LEFT and RIGHT inputs become text
 * bubbles, CAROUSEL inputs become a horizontal product list, and one extra trailing row is a blank
 * spacer. getItemViewType maps each position to a layout, onCreateViewHolder inflates it, and
 * onBindViewHolder fills it. The bind step also attaches handlers that report slugs and retries to
 * the ItemClickCallback. The list object belongs to the caller, so changes to it appear after a
 * notify call.
 */
package com.evlanix.android.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.view.CrashLessLinearLayoutManager;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.util.DisplayUtil;

@Instrumented
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.TimeSlotsViewHolder> {
    private Activity activity = null;
    /**
     * Replaced in the constructor by the caller's Chats object, which is stored by reference
     * rather than copied.
     */
    private Chats chats = new Chats();
    private ItemClickCallback callback = null;

    public void setCallback(ItemClickCallback onItemClickCallback) {
        callback = onItemClickCallback;
    }

    /**
     * One holder type serves every layout. findViewById leaves any view missing from the inflated
     * layout null, and for the spacer every field is null.
     */
    public static class TimeSlotsViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        ProgressBar progress;
        TextView tvText;
        TextView tvTime;
        TextView load;
        RecyclerView recycler_products;
        RecyclerView recycler_grid;

        TimeSlotsViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            tvText = (TextView) itemView.findViewById(R.id.tvText);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            load = (TextView) itemView.findViewById(R.id.load);
            recycler_products = (RecyclerView) itemView.findViewById(R.id.recyclerHoriz);
            recycler_grid = (RecyclerView) itemView.findViewById(R.id.recyclerGrid);
        }
    }

    public ChatAdapter(Activity activity, Chats messages) {
        this.activity = activity;
        chats = messages;
    }

    @Override
    public TimeSlotsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        TimeSlotsViewHolder gvh = null;
        // Type numbers come from getItemViewType: 0 LEFT, 1 RIGHT, 2 CAROUSEL. Anything else,
        // including -1, gets the spacer.
        if (viewType == 0) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_chat_left, viewGroup, false);
            gvh = new TimeSlotsViewHolder(layoutView);
        } else if (viewType == 1) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_chat_right, viewGroup, false);
            gvh = new TimeSlotsViewHolder(layoutView);
        } else if (viewType == 2) {
            View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_chat_products, viewGroup, false);
            gvh = new TimeSlotsViewHolder(layoutView);
        } else {
            // A bare View has none of the holder's child views, so onBindViewHolder must leave
            // type -1 rows untouched, and it does.
            View test = new View(viewGroup.getContext());
            //just to add height in last position to support scroll to last item above keyboard.
            test.setMinimumHeight(DisplayUtil.convertToPx(72, viewGroup.getContext()));
            gvh = new TimeSlotsViewHolder(test);
        }

        return gvh;
    }

    @Override
    public void onBindViewHolder(final TimeSlotsViewHolder viewHolder, final int position) {
        // Only types 0 and 1 use the text views; the other layouts do not have them.
        if (getItemViewType(position) == 0 || getItemViewType(position) == 1) {
            String time = chats.getInputs().get(position).getTime();
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvText.setText(chats.getInputs().get(position).getText());
            viewHolder.tvTime.setText(time.toString());
            viewHolder.itemView.setVisibility(View.VISIBLE);
            // An error shows the system error icon; otherwise LEFT rows show the app icon and
            // RIGHT rows keep their layout's image.
            if (chats.getInputs().get(position).isError()) {
                viewHolder.img.setImageDrawable(ContextCompat.getDrawable(activity, android.R.drawable.stat_notify_error));
            } else {
                if (getItemViewType(position) == 0)
                    viewHolder.img.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.app_icon_vnk));
            }
            // While a retry is pending, the icon is swapped for a spinner.
            if (chats.getInputs().get(position).isRetry()) {
                viewHolder.img.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img.setVisibility(View.VISIBLE);
                viewHolder.progress.setVisibility(View.GONE);
            }

            // Long press copies the message text. When the input has a slug, it also appends a
            // blank line and the recommendations link built from that slug.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Uses the position captured at bind time, so the listener reads whichever
                    // input sits at that index when pressed.
                    String copy = chats.getInputs().get(position).getText();
                    String slug = chats.getInputs().get(position).getSlug();
                    if (slug != null && !slug.isEmpty()) {
                        copy = copy + "\n\n" + "https://www.shop.example/" + "recommendations/" + slug;
                    }
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("shopapp", copy));
                    Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                    return true;
                }
            };

            if(viewHolder.itemView instanceof View) {
                ViewInstrumentation.setOnLongClickListener(viewHolder.itemView,longClickListener);

            } else {
                viewHolder.itemView.setOnLongClickListener(longClickListener);
            }
            View.OnClickListener onclick=  new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A failed message is retried first: its flags flip from error to
                            // retry so the row shows a spinner, the list redraws, and then the
                            // callback resends it. Only non-error rows with a slug open a product.
                            if (chats.getInputs().get(position).isError() && callback != null) {
                                chats.getInputs().get(position).setError(false);
                                chats.getInputs().get(position).setRetry(true);
                                notifyDataSetChanged();
                                callback.retry(chats.getInputs().get(position));
                            } else {
                                String slug = chats.getInputs().get(position).getSlug();
                                if (slug != null && !slug.isEmpty()) {
                                    if (callback != null)
                                        callback.itemClick(slug);
                                }
                            }
                        }
                    };



            if(viewHolder.itemView instanceof View) {
                ViewInstrumentation.setOnClickListener(viewHolder.itemView,onclick);

            } else {
                viewHolder.itemView.setOnClickListener(onclick);
            }
        } else if (getItemViewType(position) == 2 && (chats.getInputs().get(position).getOptions() == null || chats.getInputs().get(position).getOptions().size() != 0) && chats.getInputs().get(position).getAlign().equals("CAROUSEL")) {
            // products
            viewHolder.recycler_products.setVisibility(View.VISIBLE);
            // 0 = horizontal orientation
            CrashLessLinearLayoutManager lm = new CrashLessLinearLayoutManager(activity, 0, false);
            // A new horizontal layout manager is set on every bind, replacing the one from the
            // holder's previous use.
            viewHolder.recycler_products.setLayoutManager(lm);
            // No item animator, and nested scrolling off, so the inner list neither animates
            // changes nor passes nested scroll events to the outer chat list.
            viewHolder.recycler_products.setItemAnimator(null);
            viewHolder.recycler_products.setNestedScrollingEnabled(false);
            viewHolder.recycler_products.setHasFixedSize(false);

            // Carousel rows reach here only when options is null or non-empty; an empty options
            // list leaves the row as inflated.
            ChatHorizontalListAdapter adapter = new ChatHorizontalListAdapter(activity, chats.getInputs().get(position).getOptions(), chats.getInputs().get(position).getAlign(), chats.getInputs().get(position).isMulti_select(), true);
            adapter.setCallback(new ChatHorizontalListAdapter.ItemClick() {

                @Override
                public void onClick(int position1) {
                    // position1 indexes the carousel's options, while position is the chat row, so
                    // a tap opens that option's slug.
                    String slug = chats.getInputs().get(position).getOptions().get(position1).getSlug();
                    if (slug != null && !slug.isEmpty()) {
                        if (callback != null)
                            callback.itemClick(slug);
                    }
                }

            });
            viewHolder.recycler_products.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the inputs, for the trailing spacer row: 3 inputs give 4 rows, with the
        // spacer at position 3.
        return chats.getInputs().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the inputs, and inputs whose align is none of the three values, fall
        // through to -1 and get the spacer.
        if (position < chats.getInputs().size()) {
            if (chats.getInputs().get(position).getAlign().equals("LEFT")) {
                return 0;
            } else if (chats.getInputs().get(position).getAlign().equals("RIGHT")) {
                return 1;
            } else if (chats.getInputs().get(position).getAlign().equals("CAROUSEL")) {
                return 2;
            }
        }
        return -1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)   {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
