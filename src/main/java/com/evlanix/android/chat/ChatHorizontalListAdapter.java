/*
 * Feeds a RecyclerView with chat answer options, shown either as fixed-width carousel cards or as
 * grid cells depending on the type string given at construction. Each bind does the same steps in
 * order. It sets the card's margins (carousel only) and its selected or plain background. It shows
 * the optional image and title. It wires a tap that reports the position to the registered
 * ItemClick, and a long press that copies the option's text and a recommendations link to the
 * clipboard. Binding, counting and the long-press handler all read the shared option list, and
 * update swaps that list without notifying the view.
 */
package com.evlanix.android.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class ChatHorizontalListAdapter extends RecyclerView.Adapter<ChatHorizontalListAdapter.TimeSlotsViewHolder> {
    /**
     * Context used for dp conversion, drawables, the clipboard service and toasts; it must be
     * non-null before any bind.
     */
    private Activity activity = null;
    private String type = "";
    /**
     * Backing options read by getItemCount and by every bind, so it must never be null.
     */
    private List<ChatQuestions.Options> list = new ArrayList();
    /**
     * Margin unit in pixels: 4dp converted once by DisplayUtil with the activity at construction.
     */
    private int dp = 0;
    private boolean multi_select = false;
    private boolean selectable = true;
    /**
     * Optional tap listener; it stays null until setCallback is called, and taps are ignored while
     * it is null.
     */
    private ItemClick callback;

    public ChatHorizontalListAdapter(Activity activity, List<ChatQuestions.Options> list, String type, boolean multi_select, boolean selectable) {
        this.activity = activity;
        this.list = list;
        this.dp = DisplayUtil.dpToPixel(4, activity);
        this.type = type;
        this.multi_select = multi_select;
        this.selectable = selectable;
    }

    /**
     * Holds the image, title and description views. One holder type serves both inflated layouts,
     * so each layout must contain all three ids.
     */
    public static class TimeSlotsViewHolder extends RecyclerView.ViewHolder {
        ImageViewFresco img;
        TextView img_title;
        TextView img_desc;

        TimeSlotsViewHolder(View itemView) {
            super(itemView);
            this.img = (ImageViewFresco) itemView.findViewById(R.id.img);
            this.img_title = (TextView) itemView.findViewById(R.id.img_title);
            this.img_desc = (TextView) itemView.findViewById(R.id.img_desc);
        }
    }

    /**
     * Receives the adapter position of the tapped option.
     */
    public interface ItemClick {
        void onClick(int pos);
    }

    /**
     * Replaces the backing list only. The adapter sends no change notification, so the caller has
     * to notify the RecyclerView afterwards for the new items to appear.
     */
    public void update(List<ChatQuestions.Options> list) {
        this.list = list;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setCallback(ItemClick callback) {
        this.callback = callback;
    }

    /**
     * viewType comes from getItemViewType, which only returns 1 (carousel layout) or 2 (grid
     * layout).
     */
    public TimeSlotsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = null;
        if (viewType == 1) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_image_text_carousel, parent, false);
        } else if (viewType == 2) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_text_grid, parent, false);
        }
        return new TimeSlotsViewHolder(mView);
    }

    public void onBindViewHolder(TimeSlotsViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            // Carousel cards get a fixed 118dp width and wrap-content height (-2).
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPixel(118, activity), -2);
            // Margins are (left, top, right, bottom): the first card doubles its left margin, the
            // last doubles its right, and every card doubles its bottom. If dp comes out as 4px,
            // position 0 gets (8,4,4,8) and a middle card gets (4,4,4,8). A one-item list takes
            // this first branch, so its right margin stays single.
            if (position == 0) {
                linearParams.setMargins(this.dp + this.dp, this.dp, this.dp, this.dp + this.dp);
            } else if (position == this.list.size() - 1) {
                linearParams.setMargins(this.dp, this.dp, this.dp + this.dp, this.dp + this.dp);
            } else {
                linearParams.setMargins(this.dp, this.dp, this.dp, this.dp + this.dp);
            }
            holder.itemView.setLayoutParams(linearParams);
        }
        {
            // Both branches set a background because recycled views keep whatever the previously
            // bound option set.
            if (list.get(position).isSelected()) {
                holder.itemView.setBackground(ContextCompat.getDrawable(activity, R.drawable.chat_quiz_selected_option));
            } else {
                holder.itemView.setBackground(ContextCompat.getDrawable(activity, R.color.white));
            }
            String img = list.get(position).getImg();
            // The image is shown only for a non-empty URL; otherwise it is hidden with GONE so it
            // takes no space.
            if (img != null && img.length() > 0) {
                ImageUtil.loadImage(holder.img, img);
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.img.setVisibility(View.GONE);
            }
            String heading = list.get(position).getText();
            if (heading != null && heading.length() > 0) {
                holder.img_title.setText(heading);
                holder.img_title.setVisibility(View.VISIBLE);
            } else {
                holder.img_title.setVisibility(View.GONE);
            }
            // The description view is hidden for every option in this adapter.
            holder.img_desc.setVisibility(View.GONE);
            View clickView = holder.itemView;
            // Captures the position bound here, not the live adapter position at tap time.
            View.OnClickListener clickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    if (ChatHorizontalListAdapter.this.callback != null) {
                        ChatHorizontalListAdapter.this.callback.onClick(position);
                    }
                }
            };
            if (!(clickView instanceof View)) {
                clickView.setOnClickListener(clickListener);
            } else {
                ViewInstrumentation.setOnClickListener(clickView, clickListener);
            }
            View longClickView = holder.itemView;
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // Builds the clipboard text. Null or empty text becomes empty, and a non-empty
                    // slug appends two newlines plus a recommendations link ending in the slug.
                    // For example, text "Shoes" with slug "s1" gives "Shoes", a blank line, then
                    // the link ending in "s1"; an empty slug leaves just "Shoes".
                    String copy_text = ChatHorizontalListAdapter.this.list.get(position).getText();
                    String copy_url = ChatHorizontalListAdapter.this.list.get(position).getSlug();
                    if (copy_text == null || copy_text.isEmpty()) {
                        copy_text = "";
                    }
                    if (!(copy_url == null || copy_url.isEmpty())) {
                        copy_text = copy_text + "\n\nhttps://www.shopapp.example/recommendations/" + copy_url;
                    }
                    ((ClipboardManager) ChatHorizontalListAdapter.this.activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("shopapp", copy_text));
                    Toast.makeText(ChatHorizontalListAdapter.this.activity, "Copied", Toast.LENGTH_SHORT).show();
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            };
            if (!(longClickView instanceof View)) {
                longClickView.setOnLongClickListener(longClickListener);
            } else {
                ViewInstrumentation.setOnLongClickListener(longClickView, longClickListener);
            }
        }
    }

    public int getItemCount() {
        // The count follows whichever list is current, including one swapped in by update.
        return this.list.size();
    }

    /**
     * Any type other than exactly "GRID" (case-sensitive) yields carousel type 1, and every
     * position shares the same type.
     */
    public int getItemViewType(int position) {
        if (this.type.equals("GRID")) {
            return 2;
        }
        return 1;
    }
}
