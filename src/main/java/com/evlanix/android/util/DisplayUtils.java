/*
 * Gathers UI helpers used across screens: unit conversion, showing fragments and dialogs in
 * frame_container, count and text formatting, and like toggles that send requests through
 * HttpClientHelper and update the model. It also binds product, blog, promotion and flash-sale
 * data into views with AQuery, animates view heights and runs a flash-sale countdown. Apart from
 * the window size fields, state lives in the views passed in, such as the flash timer stored as a
 * view tag.
 */
package com.evlanix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.InAppNotificationFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.model.BlogFeed;
import com.evlanix.android.model.BollywoodStyleCheck;
import com.evlanix.android.model.FeedItem;
import com.evlanix.android.model.Product;
import com.evlanix.android.model.Promotion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

import especial.core.model.ProductList;

public class DisplayUtils {
    public static int windowWidth;
    public static int windowHeight;

    /**
     * Example: 100 dp at density 2.0 gives 200. The cast truncates, while dpToPx rounds.
     */
    public static int dpToPixel(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Rounds to the nearest pixel: 1.5 dp at density 1.5 gives 2.25, which rounds to 2.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Inverse of dpToPx with rounding: 45 px at density 2.0 gives 22.5, which rounds to 23.
     */
    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getWindowWidth(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getWidth();
    }

    public static void showFragment(FragmentActivity activity, Fragment fragment, String tag) {
        // A null fragment returns without starting a transaction.
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        // Adds on top of what frame_container holds rather than replacing it. The back-stack entry
        // lets Back remove the fragment again, with the exit animation.
        ft.add(R.id.frame_container, fragment, tag);
        ft.addToBackStack(tag);
        // Commits even after the activity state has been saved, so the transaction can be lost if
        // the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    public static void showFragmentFade(FragmentActivity activity, Fragment fragment, String tag, android.os.Bundle args) {
        // Null args leave any arguments already set on the fragment as they are.
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        ft.add(R.id.frame_container, fragment, tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    public static void showDialogFragment(DialogFragment dialogFragment, FragmentActivity activity, String tag) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // The dialog goes onto the back stack with no name, so Back dismisses it.
        ft.addToBackStack(null);
        dialogFragment.show(ft, tag);
    }

    public static void showInAppNotification(JSONObject notification, Fragment host, FragmentActivity activity) {
        // Skips showing when there is no activity or the host fragment is not attached, so a late
        // callback does not add a fragment to a screen that is gone.
        if (activity == null || !host.isAdded()) {
            return;
        }
        InAppNotificationFragment fragment = new InAppNotificationFragment();
        fragment.setNotificationData(notification);
        // Uses a fixed tag, so each call adds another instance under the same tag.
        showFragmentFade(activity, fragment, "in_app_notification", null);
    }

    public static void showAlertDialog(String title, String message, String button, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }

    public static void showAlertDialog(String title, String message, Context context) {
        showAlertDialog(title, message, "OK", context);
    }

    public static void showAlertDialog(String message, Context context) {
        showAlertDialog(null, message, "OK", context);
    }

    public static void hideSoftKeyboard(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        // A missing view means there is no window token to hide the keyboard from, so nothing is
        // done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setHtmlWithLinks(TextView textView, String html) {
        textView.setText(Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static String getFormattedCount(int count) {
        // Counts under 1000, negatives included, print as they are.
        if (count < 1000) {
            return String.valueOf(count);
        }
        String[] units = {"K", "M", "B"};
        double value = count;
        int unit = -1;
        // Divides by 1000 until the value is under 1000 or the largest unit is reached. Example:
        // 1250000 gives 1.25 with unit 1, which is M.
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Truncates to one decimal instead of rounding, then drops a trailing .0. Examples: 1.25
        // becomes 1.2M, 1999 gives 1.9K and 2000 gives 2K.
        String number = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        if (number.endsWith(".0")) {
            number = number.substring(0, number.length() - 2);
        }
        return number + units[unit];
    }

    public static String toTitleCase(String text) {
        StringBuilder result = new StringBuilder(text.length());
        // Uppercases the first character and each character after whitespace, and lowercases the
        // rest: hello WORLD gives Hello World.
        boolean nextUpper = true;
        for (char c : text.toCharArray()) {
            result.append(nextUpper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            // Only whitespace starts a new word, so a hyphenated part stays lower case: ANNE-MARIE
            // gives Anne-marie.
            nextUpper = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static String getCampaignName(String url) {
        // Takes the last path segment: a url ending in /sale/summer gives summer, and null in
        // gives null out.
        return url == null ? null : Uri.parse(url).getLastPathSegment();
    }

    public static int getHotNotProportion(int hotCount, int notCount) {
        // A pair of zeros returns 0 instead of dividing by zero.
        if (hotCount + notCount == 0) {
            return 0;
        }
        // Scales the hot share to the range 0 to 5 and rounds. Example: 3 hot and 2 not gives 3; 1
        // hot and 2 not gives 1.67, which rounds to 2.
        return Math.round(5f * hotCount / (hotCount + notCount));
    }

    public static void likeDislike(Context context, FeedItem item, View view) {
        int likeCount = 0;
        // A null or blank count is taken as 0; any other text must parse as an int.
        if (item.getLikeCount() != null && !item.getLikeCount().trim().isEmpty()) {
            likeCount = Integer.parseInt(item.getLikeCount().trim());
        }
        // Sends the opposite of the current state and moves the count by one in the same
        // direction.
        if (item.isLiked()) {
            sendLike(item.getActivityObjectId(), false);
            likeCount--;
        } else {
            sendLike(item.getActivityObjectId(), true);
            likeCount++;
        }
        item.setLiked(!item.isLiked());
        // Clamps at 0, so unliking an item whose count reads 0 stores 0 rather than -1.
        item.setLikeCount(String.valueOf(Math.max(likeCount, 0)));
    }

    public static void argoToggleLike(Context context, ProductList.Product product, View likeImage, TextView likeCountView) {
        int likeCount = Integer.parseInt(product.getLike_count());
        // Computes the new state first and uses it for the request, the count step and the heart
        // icon, so all three agree.
        boolean liked = !product.isLiked();
        sendLike(product.getActivity_object_id(), liked);
        likeCount += liked ? 1 : -1;
        product.setLiked(liked);
        product.setLike_count(String.valueOf(likeCount));
        likeCountView.setText(getFormattedCount(likeCount));
        new AQuery(likeImage).image(liked ? R.drawable.ic_heart_filled : R.drawable.ic_heart_outline);
    }

    /**
     * Like and unlike differ in the first request argument, 1 or 2, and in the path: unlike adds
     * the object id as a path segment, and both also send it as object_id.
     */
    private static void sendLike(Object activityObjectId, boolean like) {
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        if (like) {
            HttpClientHelper.getInstance().request(1, "user_activities?verb=like&object_id=" + activityObjectId, headers, null, null);
        } else {
            HttpClientHelper.getInstance().request(2, "user_activities/" + activityObjectId + "?verb=like&object_id=" + activityObjectId, headers, null, null);
        }
    }

    public static void likeDislikeBollywood(Context context, BollywoodStyleCheck item, String event, int clickCount) {
        Properties headers = new Properties();
        headers.setProperty("Content-Type", "application/json");
        // Any event other than hot_event, null included, sends dislike. Both verbs go as request
        // kind 1 to the collection path.
        String verb = "hot_event".equals(event) ? "like" : "dislike";
        HttpClientHelper.getInstance().request(1, "user_activities?verb=" + verb + "&object_id=" + item.getActivityObjectId(), headers, null, null);
    }

    public static void adjustLikeButton(Product product, View view) {
        AQuery aq = new AQuery(view);
        // The same flag icon goes to both ids, so whichever of them the layout holds shows the
        // state.
        int flag = product.isLiked() ? R.drawable.flag_selected : R.drawable.flag;
        aq.id(R.id.ButtonLike).image(flag);
        aq.id(R.id.like_image).image(flag);
    }

    public static void updateCommentsCount(FeedItem item, int count, View hostView) {
        if (hostView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) hostView;
            // Writes the count into every direct TextView child of the host. Deeper descendants,
            // and a host that is not a ViewGroup, are left alone.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    ((TextView) group.getChildAt(i)).setText(String.valueOf(count));
                }
            }
        }
    }

    public static void setRating(Product product, View ratingContainer) {
        // A rating of 0 or below leaves the rating text as it was; other ratings show one decimal,
        // so 3.86 shows as 3.9.
        if (product.getQualityRating() > 0) {
            new AQuery(ratingContainer).id(R.id.product_quality_rating).text(String.format(Locale.US, "%.1f", product.getQualityRating()));
        }
    }

    public static void renderBasicProductDetails(View view, Product product, LayoutInflater inflater, String source) {
        ViewGroup container = (ViewGroup) view.findViewById(R.id.product_price_details);
        if (container == null) {
            return;
        }
        View details = inflater.inflate(R.layout.partial_basic_product_details, container, false);
        // Each call inflates and appends a new block, so two calls on one view show two blocks.
        container.addView(details);
        AQuery aq = new AQuery(details);
        aq.id(R.id.brand).text(product.getBrand());
        aq.id(R.id.title).text(product.getTitle());
        aq.id(R.id.price).text("Rs. " + product.getPrice());
        // With a discount, the original price is struck through and the percentage is shown, for
        // example 40% off. Without one, both views are hidden.
        if (product.getDiscount() > 0) {
            TextView original = (TextView) aq.id(R.id.original_price).text("Rs. " + product.getOriginalPrice()).getView();
            original.setPaintFlags(original.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            aq.id(R.id.discount).text(product.getDiscount() + "% off");
        } else {
            aq.id(R.id.original_price).gone();
            aq.id(R.id.discount).gone();
        }
    }

    public static void renderBasicProductDetails_grid(View view, Product product, LayoutInflater inflater, String source) {
        renderBasicProductDetails(view, product, inflater, source);
    }

    public static void renderBasicProductDetailsNewPdp(View view, Product product, LayoutInflater inflater, String source, HomeActivity activity) {
        renderBasicProductDetails(view, product, inflater, source);
    }

    public static void renderFeedBlog(View view, BlogFeed blog, boolean loadImage) {
        AQuery aq = new AQuery(view);
        if (loadImage) {
            // A false loadImage skips only the image; the like text is updated either way.
            ImageUtil.loadImage(aq.id(R.id.blog_big_image), blog.getImage());
        }
        int likeCount = 0;
        // A blank or null count counts as 0 and hides the label; 1 reads 1 Like and 5 reads 5
        // Likes.
        if (blog.getLikeCount() != null && !blog.getLikeCount().trim().isEmpty()) {
            likeCount = Integer.parseInt(blog.getLikeCount().trim());
        }
        if (likeCount > 0) {
            aq.id(R.id.blog_like_count).visible().text(likeCount + (likeCount == 1 ? " Like" : " Likes"));
        } else {
            aq.id(R.id.blog_like_count).gone();
        }
    }

    public static void renderBollywoodStyleCheck(View view, BollywoodStyleCheck item, boolean loadImage) {
        if (loadImage) {
            ImageUtil.loadImage(new AQuery(view).id(R.id.bollywood_big_image), item.getImage());
        }
    }

    public static void renderPromotion(View view, Promotion promotion) {
        AQuery aq = new AQuery(view);
        // A null image skips loading; otherwise the url is trimmed first.
        if (promotion.getImage() != null) {
            ImageUtil.loadImage(aq.id(R.id.coupon_image), promotion.getImage().trim());
        }
        aq.id(R.id.coupon_title).text(promotion.getTitle());
        aq.id(R.id.coupon_text).text(promotion.getDescription());
        String condition = promotion.getCondition();
        // An empty or null condition hides both views. The asterisk is made invisible, keeping its
        // space, while the condition is gone and takes no space.
        if (condition != null && !condition.isEmpty()) {
            aq.id(R.id.asterisk).text("*");
            aq.id(R.id.condition).text(condition);
        } else {
            aq.id(R.id.asterisk).invisible();
            aq.id(R.id.condition).gone();
        }
        // Type 1 shows the discount and expiry, type 2 shows the promotion text at size 20 with
        // the expiry, and type 3 shows that text without the expiry. Any other type leaves these
        // fields as the layout has them.
        switch (promotion.getPromotionType()) {
            case 1:
                aq.id(R.id.discount).text(promotion.getDiscount());
                aq.id(R.id.expiry_time).text(promotion.getExpiresIn());
                break;
            case 2:
                aq.id(R.id.discount).text(promotion.getPromotionText()).textSize(20);
                aq.id(R.id.expiry_time).text(promotion.getExpiresIn());
                aq.id(R.id.off).invisible();
                aq.id(R.id.flat).invisible();
                // Type 2 hides the asterisk even when a condition set it above.
                aq.id(R.id.asterisk).invisible();
                aq.id(R.id.percent).gone();
                break;
            case 3:
                aq.id(R.id.discount).text(promotion.getPromotionText()).textSize(20);
                aq.id(R.id.flat).invisible();
                aq.id(R.id.off).invisible();
                aq.id(R.id.percent).gone();
                aq.id(R.id.expiry_time).invisible();
                break;
        }
    }

    public static void renderFlashPromotion(View view, Promotion promotion) {
        AQuery aq = new AQuery(view);
        if (promotion.getImage() != null) {
            ImageUtil.loadImage(aq.id(R.id.flash_image), promotion.getImage().trim());
        }
        aq.id(R.id.flash_title).text(promotion.getTitle());
        try {
            // Milliseconds from now to the expiry, parsed as yyyy-MM-dd HH:mm:ss in the device
            // time zone; an expiry one hour ahead gives 3600000.
            long diff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(promotion.getExpiresIn()).getTime() - System.currentTimeMillis();
            Object previous = view.getTag(R.id.flash_timer);
            // A timer from an earlier bind of this view is cancelled first, so a recycled view
            // runs only one countdown.
            if (previous instanceof CounterClass) {
                ((CounterClass) previous).cancel();
            }
            CounterClass timer = new CounterClass(diff, 1000, aq);
            view.setTag(R.id.flash_timer, timer);
            timer.start();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public static void expand(final View view) {
        // Measures the natural height at the parent's exact width with no height limit, then
        // animates from the current height to that height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        animateHeight(view, view.getHeight(), view.getMeasuredHeight(), false);
        // Made visible at once while its height grows; at the end the height returns to wrap
        // content.
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(final View view) {
        // Animates down to 0, then marks the view gone.
        animateHeight(view, view.getHeight(), 0, true);
    }

    private static void animateHeight(final View view, int from, int to, final boolean hideAtEnd) {
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                // Each frame writes the animated height and requests layout, so the view must
                // already have layout params.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Sets the final height after the 300 ms run: 0 for collapse, and wrap content for
                // expand so later content changes still fit.
                view.getLayoutParams().height = hideAtEnd ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
                if (hideAtEnd) {
                    view.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(300).start();
    }

    /**
     * Counts down to a flash promotion's end, writing the time left into flash_timer at each
     * interval.
     */
    public static class CounterClass extends CountDownTimer {
        private final AQuery aq;

        public CounterClass(long millisInFuture, int countDownInterval, AQuery aq) {
            super(millisInFuture, countDownInterval);
            this.aq = aq;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3725000 ms is 3725 s, shown as 01:02:05. Hours do not wrap at 24, so 90000
            // s shows 25:00:00.
            long seconds = millisUntilFinished / 1000;
            aq.id(R.id.flash_timer).text(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60));
        }

        @Override
        public void onFinish() {
            // Writes zeros at the end, because the last tick can fall before the countdown reaches
            // zero.
            aq.id(R.id.flash_timer).text("00:00:00");
        }
    }
}
