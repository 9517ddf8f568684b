/*
 * Runs a branching feedback survey. On creation it posts for a token, then fetches a Campaign and
 * shows its primary question as a card. Each answer picks the next question through that
 * question's negative, neutral or positive branch, and chooseTypeofQuestion passes it to a loader
 * for its type. Every loader appends one card to mainContainer and one Answer to mainAnswerList,
 * so card i and answer i belong together; resetPreviousViews trims both from a position when an
 * earlier answer changes. The shared submitButton is relabelled "Submit" or "NEXT", and the latest
 * card may replace its listener. submitAllResponses turns the answers into JSON, posts them and
 * closes the screen.
 */
package com.evlanix.android.nps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.evlanix.android.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.Request;

import especial.core.model.Campaign;
import especial.core.okhttp.HttpCon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class NpsActivity extends AppCompatActivity {

    /**
     * Holds one card per survey step in order; child index i matches index i of mainAnswerList,
     * which resetPreviousViews relies on.
     */
    LinearLayout mainContainer;
    /**
     * Options of scale questions grouped by sentiment, appended each time loadScaleQuestion builds
     * a card.
     */
    private List<Campaign.Option> neutralList = new ArrayList<>();
    private List<Campaign.Option> negativeList = new ArrayList<>();
    private List<Campaign.Option> positiveList = new ArrayList<>();
    /**
     * Maps every scale number view to its option's colour string, so resetAllTextView can restore
     * each one's outlined look; loadSingleSelectQuestion uses a local list of the same name
     * instead.
     */
    private Map<TextView,String> textviewList = new HashMap<>();
    /**
     * One Answer per card, in card order; submitAllResponses appends child rating answers here
     * before sending.
     */
    private List<Campaign.Answer> mainAnswerList = new ArrayList<>();
    private List<Campaign.Answer> extraAnswerList = new ArrayList<>();
    /**
     * Branch keys, matched against option sentiments ignoring case in the scale card but with
     * case-sensitive equals in setVisiblitySubmitButton and getNextQuestionIDBasedOnMoDe.
     */
    private static final String NEUTRAL = "neutral";
    private static final String NEGATIVE = "negative";
    private static final String POSITIVE = "positive";
    private static final String TAG = "NpsActivity";

    /**
     * Order and product ids come from intent extras and go into the submitted body; source is the
     * path segment of every endpoint.
     */
    String orderNo;
    String productId;
    String source;
    LayoutInflater layoutInflater;
    TextView submitButton;

    /**
     * Token returned by the generate-token call; it is sent as a query parameter when fetching the
     * survey and again in the submitted answers.
     */
    String nps_token;

    /**
     * Sets up the screen and starts the token request; the views that renderUi's card loaders use
     * (layoutInflater, mainContainer, submitButton) are assigned below the request and must be set
     * by the time its response is handled.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nps);

        if (getIntent().getExtras() != null) {
            // The order number is read under its own extra key and the product id under
            // "productId"; either may stay null.
            orderNo = getIntent().getExtras().getString("com.voonik.android.util.Orderno");
            productId = getIntent().getExtras().getString("productId");
        }
        if (getIntent() != null) {
            source = getIntent().getStringExtra("source");
            // Every endpoint path is built from source, so without it the screen closes at once
            // and return skips the rest of setup.
            if (source == null){
                finish();
                return;
            }
        }
        // The spinner shows until a token arrives; the scroll view holding the cards is revealed
        // afterwards.
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        final NestedScrollView nestedScrollView = (NestedScrollView)findViewById(R.id.nestedScroll);
        // With source "x" this gives "/clout10/x/generate_token.json".
        String token_uri    = "/clout10/"+source+"/generate_token.json";
        // Posts an empty JSON object and receives the body as a String, parsed by hand below.
        HttpCon.getInstance().post(Uri.parse(token_uri), new JSONObject(), new HttpCon.HttpConCallback<String>() {
            @Override
            public void success(int statusCode, String data, Request responseObject) {
                try {
                    JSONObject responseJson = new JSONObject(data);
                    // getString throws JSONException when "token" is absent, which the catch turns
                    // into finish().
                    nps_token = responseJson.getString("token");
                    String take_survey_uri   = "/clout10/"+source+"/take_survey.json";
                    // Swaps spinner for content after 200 ms; this is scheduled before the
                    // empty-token check, so it runs even when the screen is closing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            nestedScrollView.setVisibility(View.VISIBLE);

                        }
                    }, 200);
                    // With token "abc" the survey URI becomes
                    // "/clout10/x/take_survey.json?token=abc".
                    Uri.Builder uriBuilder = Uri.parse(take_survey_uri).buildUpon();
                    uriBuilder.appendQueryParameter("token", nps_token);
                    // An empty token closes the screen before any survey request is made.
                    if (nps_token == null || TextUtils.isEmpty(nps_token)){
                        finish();
                        return;
                    }
                    renderUi(uriBuilder.build());
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void error(int statusCode) {
                finish();
            }

            @Override
            public void failed() {
                finish();
            }
        }, String.class);
        // Toolbar, inflater and containers are looked up here for the cards that renderUi's
        // callback adds later.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        submitButton = (TextView) findViewById(R.id.submit);
        // Initial submit action; loadText and loadMultiSelectQuestion replace it and
        // setDefaultSubmitAction restores it.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAllResponses();
            }
        });
        toolbar.setTitle("Feedback");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The toolbar's up arrow submits whatever is answered, then finishes; this finish also
        // covers the case where submitAllResponses returns early because nothing was answered.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAllResponses();
                finish();
            }
        });
    }

    /**
     * Fetches the Campaign and starts the chain with its primary question; a null campaign,
     * missing main questions, missing primary id or an id not found in the map each close the
     * screen.
     */
    public void renderUi(final Uri uri) {
        HttpCon.getInstance().get(uri, new HttpCon.HttpConCallback<Campaign>() {
            @Override
            public void success(int statusCode, final Campaign campaign, Request responseObject) {
                if (campaign == null){
                    finish();
                }  else{
                    String primaryQuestionId = campaign.getPrimary_question();
                    if (campaign.getMain_questions() == null || primaryQuestionId == null){
                        finish();
                    } else {
                        Campaign.QuestionItem primaryQuestion = campaign.getMain_questions().getMap().get(primaryQuestionId);
                        if (primaryQuestion == null) {
                            finish();
                        } else {
                            // Position 0 makes the primary question the first card; POSITIVE and
                            // green are used only if the primary question is not a scale, because
                            // loadScaleQuestion ignores mode and colour.
                            chooseTypeofQuestion(primaryQuestion, POSITIVE, Color.GREEN, campaign, 0);
                        }
                    }
                }
            }

            @Override
            public void error(int statusCode) {
                Log.i(TAG, "error: "+statusCode);
                finish();
            }

            @Override
            public void failed() {
                Log.i(TAG, "failed: ");
                finish();
            }
        }, Campaign.class, 1);
    }
    /**
     * Gives every registered scale number its outline and coloured text back; the click handlers
     * call it before filling the tapped number, so only one number stays filled.
     */
    public void resetAllTextView() {
        for(Map.Entry<TextView,String> entry : textviewList.entrySet()) {
            TextView textView = entry.getKey();
            String color = entry.getValue();
            textView.setBackground(backgroundWithoutBorder(color));
            textView.setTextColor(Color.parseColor(color));
        }
    }
    /**
     * Builds a drawable with a 5 px outline in the given colour and no fill colour set;
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public static GradientDrawable backgroundWithoutBorder(String color) {
        GradientDrawable Drawable = new GradientDrawable();
        Drawable.setStroke(5, Color.parseColor(color));
        return Drawable;
    }
    /**
     * Same outline as the String overload, for a colour already given as an int.
     */
    public static GradientDrawable backgroundWithoutBorder(int color) {
        GradientDrawable Drawable = new GradientDrawable();
        Drawable.setStroke(5, color);
        return Drawable;
    }
    /**
     * Same 5 px outline with corners rounded by a radius of 2.
     */
    public static GradientDrawable backgroundWithoutBorderRound(String color) {
        GradientDrawable Drawable = new GradientDrawable();
        Drawable.setStroke(5, Color.parseColor(color));
        Drawable.setCornerRadius(2);
        return Drawable;
    }
    /**
     * Builds the scale card: trims cards from which_view, then sorts each option into a "No", "May
     * Be" or "Yes" row by its sentiment and draws its position as a tappable number. Tapping
     * records the position as the answer and follows that sentiment's branch with the option's
     * colour, or shows Submit when the branch is empty. Options with any other sentiment are
     * skipped; each row label takes the colour of the last option placed in it.
     */
    private void loadScaleQuestion(final Campaign.QuestionItem primaryQuestion, final Campaign campaign, final int which_view) {
        resetPreviousViews(which_view);
        final int next_view_no = which_view+1;
        // The question token is set now, but the answer value stays empty until a number is
        // tapped; the Answer is still added to mainAnswerList below.
        final Campaign.Answer answer  = new Campaign.Answer();
        answer.setQuestion_token(primaryQuestion.getQuestion_token());
        CardView npsScaleLayout = (CardView) layoutInflater.inflate(R.layout.nps_scale,null);
        String title_text = primaryQuestion.getTitle();
        TextView titleTextView = (TextView)npsScaleLayout.findViewById(R.id.question);
        titleTextView.setText(title_text);
        // All three rows are always added, so a sentiment with no options leaves an empty row with
        // no label text set.
        RelativeLayout npsScaleItemNO   = (RelativeLayout)layoutInflater.inflate(R.layout.nps_scale_item,null);
        RelativeLayout npsScaleItemMaybe = (RelativeLayout)layoutInflater.inflate(R.layout.nps_scale_item,null);
        RelativeLayout npsScaleItemYes = (RelativeLayout)layoutInflater.inflate(R.layout.nps_scale_item,null);
        for (final Campaign.Option listitem: primaryQuestion.getOptions()) {
            if (listitem.getSentiment().equalsIgnoreCase(NEGATIVE)) {
                negativeList.add(listitem);
                LinearLayout itemContainer = (LinearLayout)npsScaleItemNO.findViewById(R.id.item_container);
                TextView noTextView = (TextView)npsScaleItemNO.findViewById(R.id.title);
                noTextView.setText("No");
                noTextView.setTextColor(Color.parseColor(listitem.getColor()));
                FrameLayout textViewFrame   = (FrameLayout)layoutInflater.inflate(R.layout.text_item,null);
                final TextView textView = (TextView)textViewFrame.findViewById(R.id.text);
                // The number view sits inside its frame and so has margin layout params; 10 px on
                // each side spaces the numbers apart.
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                p.leftMargin = 10;
                p.rightMargin = 10;
                textView.setText(listitem.getPosition()+"");
                textView.setTextColor(Color.parseColor(listitem.getColor()));
                textView.setBackground(backgroundWithoutBorder(listitem.getColor()));
                itemContainer.addView(textViewFrame);
                // Registers the view so resetAllTextView can restore it when another number is
                // tapped.
                textviewList.put(textView,listitem.getColor());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requires getNext_question() to be non-null for this scale question.
                        final String nextqID = primaryQuestion.getNext_question().getNegative();
                        if (nextqID != null) {
                            Campaign.QuestionItem nextQuestionItem = campaign.getMain_questions().getMap().get(nextqID);
                            // The follow-up goes to position which_view+1, and every loader trims
                            // from that position first, so changing the score replaces the whole
                            // follow-up chain.
                            chooseTypeofQuestion(nextQuestionItem,NEGATIVE ,Color.parseColor(listitem.getColor()),campaign,next_view_no);
                        } else {
                            // No negative branch: drop any follow-up cards from an earlier choice
                            // and offer a plain Submit.
                            resetPreviousViews(next_view_no);
                            setDefaultSubmitAction();
                            submitButton.setVisibility(View.VISIBLE);
                        }
                        // Reset runs before the tapped number is filled, otherwise the fill would
                        // be undone at once.
                        resetAllTextView();
                        // The answer is the option's position as text, e.g. position 3 gives "3".
                        answer.setAnswer(""+listitem.getPosition());
                        textView.setBackgroundColor(Color.parseColor(listitem.getColor()));
                        textView.setTextColor(Color.WHITE);
                    }
                });
            } else if (listitem.getSentiment().equalsIgnoreCase(NEUTRAL)) {
                LinearLayout itemContainer = (LinearLayout)npsScaleItemMaybe.findViewById(R.id.item_container);
                FrameLayout textViewFrame   = (FrameLayout)layoutInflater.inflate(R.layout.text_item,null);
                final TextView textView = (TextView)textViewFrame.findViewById(R.id.text);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                p.leftMargin = 10;
                p.rightMargin = 10;
                textView.setText(listitem.getPosition()+"");
                textView.setTextColor(Color.parseColor(listitem.getColor()));
                textView.setBackground(backgroundWithoutBorder(listitem.getColor()));
                TextView noTextView = (TextView)npsScaleItemMaybe.findViewById(R.id.title);
                noTextView.setTextColor(Color.parseColor(listitem.getColor()));
                noTextView.setText("May Be");
                itemContainer.addView(textViewFrame);
                neutralList.add(listitem);
                textviewList.put(textView,listitem.getColor());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as the negative row but follows the neutral branch.
                        final String nextqID = primaryQuestion.getNext_question().getNeutral();
                        if (nextqID != null){
                            Campaign.QuestionItem nextQuestionItem = campaign.getMain_questions().getMap().get(nextqID);
                            chooseTypeofQuestion(nextQuestionItem,NEUTRAL ,Color.parseColor(listitem.getColor()),campaign,next_view_no);
                        } else {
                            resetPreviousViews(next_view_no);
                            setDefaultSubmitAction();
                            submitButton.setVisibility(View.VISIBLE);
                        }
                        resetAllTextView();
                        textView.setBackgroundColor(Color.parseColor(listitem.getColor()));
                        textView.setTextColor(Color.WHITE);
                        answer.setAnswer(""+listitem.getPosition());
                    }
                });
            } else if (listitem.getSentiment().equalsIgnoreCase(POSITIVE)) {
                LinearLayout itemContainer = (LinearLayout)npsScaleItemYes.findViewById(R.id.item_container);
                FrameLayout textViewFrame   = (FrameLayout)layoutInflater.inflate(R.layout.text_item,null);
                final TextView textView = (TextView)textViewFrame.findViewById(R.id.text);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                p.leftMargin = 10;
                p.rightMargin = 10;
                textView.setTextColor(Color.parseColor(listitem.getColor()));
                textView.setText(listitem.getPosition()+"");
                textView.setBackground(backgroundWithoutBorder(listitem.getColor()));
                TextView yesTextView = (TextView)npsScaleItemYes.findViewById(R.id.title);
                yesTextView.setText("Yes");
                yesTextView.setTextColor(Color.parseColor(listitem.getColor()));
                itemContainer.addView(textViewFrame);
                positiveList.add(listitem);
                textviewList.put(textView,listitem.getColor());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow, following the positive branch.
                        final String nextqID = primaryQuestion.getNext_question().getPositive();
                        if (nextqID != null){
                            Campaign.QuestionItem nextQuestionItem = campaign.getMain_questions().getMap().get(nextqID);
                            chooseTypeofQuestion(nextQuestionItem,POSITIVE ,Color.parseColor(listitem.getColor()),campaign,next_view_no);
                        } else {
                            resetPreviousViews(next_view_no);
                            setDefaultSubmitAction();
                            submitButton.setVisibility(View.VISIBLE);
                        }
                        resetAllTextView();
                        textView.setBackgroundColor(Color.parseColor(listitem.getColor()));
                        textView.setTextColor(Color.WHITE);
                        answer.setAnswer(""+listitem.getPosition());
                    }
                });
            }
        }
        // Rows are added in the fixed order No, May Be, Yes, whatever order the options arrive in.
        LinearLayout row_container = (LinearLayout)npsScaleLayout.findViewById(R.id.row_container);
        row_container.addView(npsScaleItemNO);
        row_container.addView(npsScaleItemMaybe);
        row_container.addView(npsScaleItemYes);
        // Card and answer are appended together so their indexes stay matched.
        mainContainer.addView(npsScaleLayout);
        mainAnswerList.add(answer);
        scrollToBottom();
    }
    // Drops every card and answer from position which_view onward so a changed answer can branch anew
    private void resetPreviousViews(int which_view) {
        int childCount  = mainContainer.getChildCount();
        // With 4 cards and which_view 2, cards 3 and 2 are removed, leaving 0 and 1; answers
        // beyond index 1 are removed the same way. Nothing changes when which_view is already at
        // or past the end.
        if (childCount > which_view) {
            int last_position = mainContainer.getChildCount() - 1;
            while (mainContainer.getChildCount() > which_view) {
                mainContainer.removeViewAt(last_position);
                last_position--;
            }
            int last_answer_position    = mainAnswerList.size()-1;
            while (mainAnswerList.size() > which_view ) {
                mainAnswerList.remove(last_answer_position);
                last_answer_position--;
            }
            // Submit is hidden only when something was removed; the caller shows it again if the
            // new card ends the survey.
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a card of option chips outlined in colour for single_select and yesno questions. A
     * tap restyles only this card's chips, records the option text and the question token, then
     * either loads the next card along NPS_MODE's branch or offers Submit when there is no branch.
     */
    private void loadSingleSelectQuestion(final Campaign.QuestionItem questionItem, final String NPS_MODE, final int color, final Campaign campaign, final int which_view) {
        final Campaign.Answer answer  = new Campaign.Answer();
        // Local list, so resetting chips touches only this card and not the scale numbers in the
        // field of the same name.
        final List<TextView> textviewList = new ArrayList<>();
        Log.d(TAG, "which view size"+which_view+"Main container child count"+mainContainer.getChildCount());
        resetPreviousViews(which_view);

        CardView singleSelectCard = (CardView)layoutInflater.inflate(R.layout.nps_single_select,null);
        String title_text = questionItem.getTitle();
        TextView titleTextView = (TextView)singleSelectCard.findViewById(R.id.title);
        titleTextView.setText(title_text);
        final int next_which_view = which_view+1;
        // creating layout
        FlexboxLayout flexboxLayout = (FlexboxLayout)singleSelectCard.findViewById(R.id.flex_layout);
        // iterating list
        for (final Campaign.Option listitem:questionItem.getOptions()) {
            FrameLayout textFrame   = (FrameLayout) layoutInflater.inflate(R.layout.text_single_select,null);
            final TextView tv         = (TextView)textFrame.findViewById(R.id.text);
            tv.setText(listitem.getOption());
            tv.setBackground(backgroundWithoutBorder(color));
            textviewList.add(tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (questionItem.getNext_question() != null) {
                        String nextQuestionID = null;
                        // Picks the branch by the mode this card was reached with; any other mode
                        // string falls back to the positive branch.
                        switch (NPS_MODE) {
                            case NEGATIVE:
                                nextQuestionID = questionItem.getNext_question().getNegative();
                                break;
                            case POSITIVE:
                                nextQuestionID = questionItem.getNext_question().getPositive();
                                break;
                            case NEUTRAL:
                                nextQuestionID = questionItem.getNext_question().getNeutral();
                                break;
                            default:
                                nextQuestionID = questionItem.getNext_question().getPositive();
                                break;
                        }
                        if (nextQuestionID != null) {
                            // The token must exist in main_questions' map; the looked-up item is
                            // passed straight to chooseTypeofQuestion.
                            Campaign.QuestionItem nextQuestionItem = campaign.getMain_questions().getMap().get(nextQuestionID);
                            resetAllSingleSelectTextViews(textviewList,color);
                            answer.setQuestion_token(questionItem.getQuestion_token());
                            answer.setAnswer(listitem.getOption());
                            // The next card's mode is the tapped option's own sentiment, not
                            // NPS_MODE, so a question reached on the negative branch can lead on
                            // along the positive branch.
                            chooseTypeofQuestion(nextQuestionItem, listitem.getSentiment(), color, campaign, next_which_view);
                            // The tapped chip is filled after the next card is loaded, with white
                            // text on the branch colour.
                            tv.setTextColor(Color.WHITE);
                            tv.setBackgroundColor(color);
                        } else {
                            resetAllSingleSelectTextViews(textviewList,color);
                            tv.setTextColor(Color.WHITE);
                            tv.setBackgroundColor(color);
                            answer.setQuestion_token(questionItem.getQuestion_token());
                            answer.setAnswer(listitem.getOption());
                            setDefaultSubmitAction();
                            submitButton.setVisibility(View.VISIBLE);
                            scrollToBottom();
                        }
                    } else {
                        // A question without any next_question ends the survey here, same as an
                        // empty branch.
                        resetAllSingleSelectTextViews(textviewList,color);
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundColor(color);
                        answer.setQuestion_token(questionItem.getQuestion_token());
                        answer.setAnswer(listitem.getOption());
                        setDefaultSubmitAction();
                        submitButton.setVisibility(View.VISIBLE);
                        scrollToBottom();
                    }
                }

            });
            flexboxLayout.addView(textFrame);
        }
        mainContainer.addView(singleSelectCard);
        mainAnswerList.add(answer);
        scrollToBottom();
    }

    /**
     * Returns every chip in the list to the outline look with black text.
     */
    private void resetAllSingleSelectTextViews(List<TextView> textviewList, int color) {
        for (TextView textView:textviewList){
            textView.setBackground(backgroundWithoutBorder(color));
            textView.setTextColor(Color.BLACK);
        }
    }

    /**
     * Labels the button "Submit" and restores the default action that sends everything.
     */
    private void setDefaultSubmitAction() {
        submitButton.setText("Submit");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAllResponses();
            }
        });
    }

    /**
     * Dispatches a question to the loader for its type, matched ignoring case. nextQuestionItem
     * must be non-null. A null type submits straight away, yesno reuses the single-select card,
     * and an unknown type adds no card and leaves the chain where it is.
     */
    private void chooseTypeofQuestion(Campaign.QuestionItem nextQuestionItem, String NpsMode, int color, Campaign campaign, int which_view) {
        if (nextQuestionItem.getQuestion_type() == null) {
            submitAllResponses();
        } else if (nextQuestionItem.getQuestion_type().equalsIgnoreCase("single_select")) {
            loadSingleSelectQuestion(nextQuestionItem, NpsMode, color, campaign, which_view);
        } else if (nextQuestionItem.getQuestion_type().equalsIgnoreCase("multi_select")) {
            loadMultiSelectQuestion(nextQuestionItem, NpsMode, color, campaign, which_view);
        } else if(nextQuestionItem.getQuestion_type().equalsIgnoreCase("yesno")) {
            loadSingleSelectQuestion(nextQuestionItem, NpsMode, color, campaign, which_view);
        } else if (nextQuestionItem.getQuestion_type().equalsIgnoreCase("scale")) {
            loadScaleQuestion(nextQuestionItem, campaign, which_view);
        } else if (nextQuestionItem.getQuestion_type().equalsIgnoreCase("multi_question")){
            loadMultiSelectRating(nextQuestionItem, NpsMode, color, campaign, which_view);
        } else if (nextQuestionItem.getQuestion_type().equalsIgnoreCase("text")){
            loadText(nextQuestionItem,NpsMode,color,campaign,which_view);
        }
    }

    /**
     * Builds a free-text card. setVisiblitySubmitButton labels the shared button from this
     * question's branch, and the listener set here reads the EditText only when tapped. "Submit"
     * sends everything; "NEXT" loads the next card at which_view+1, hides the button and locks the
     * text.
     */
    private void loadText(final Campaign.QuestionItem questionItem, final String NpsMode, final int color, final Campaign campaign, int which_view) {
        final Campaign.Answer answer  = new Campaign.Answer();
        resetPreviousViews(which_view);
        CardView textLayout    = (CardView)layoutInflater.inflate(R.layout.nps_text_card,null);
        final int next_which_view = which_view+1;
        // The label must be set here because the listener below decides what to do from the label
        // text alone.
        setVisiblitySubmitButton(NpsMode,questionItem);
        TextView textQuestion    = (TextView) textLayout.findViewById(R.id.title);
        textQuestion.setText(questionItem.getTitle());
        final EditText editText =  (EditText)textLayout.findViewById(R.id.edit_text);
        // Replaces the submit listener until a later card sets its own or restores the default
        // submit action.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer.setQuestion_token(questionItem.getQuestion_token());
                // The answer is copied on every tap, so the last text entered before Submit or
                // NEXT is what gets sent.
                if (editText.getText() != null) {
                    answer.setAnswer(editText.getText().toString());
                } else {
                    answer.setAnswer("");
                }
                // Label matching ignores case; any other label makes the tap only store the text.
                if (submitButton.getText().toString().equalsIgnoreCase("Submit")) {
                    submitAllResponses();
                } else if (submitButton.getText().toString().equalsIgnoreCase("NEXT")){
                    String nextQuestionToken = getNextQuestionIDBasedOnMoDe(NpsMode,questionItem);
                    if (nextQuestionToken != null) {
                        Campaign.QuestionItem nextQuestionItem = campaign.getMain_questions().getMap().get(nextQuestionToken);
                        chooseTypeofQuestion(nextQuestionItem,NpsMode,color,campaign,next_which_view);
                        submitButton.setVisibility(View.GONE);
                    }
                    // Editing is locked after NEXT even when no next token was found.
                    editText.setEnabled(false);
                }
            }
        });
        mainContainer.addView(textLayout);
        mainAnswerList.add(answer);
        scrollToBottom();
    }

    /**
     * Builds a card grouping child rating questions. Each child token is looked up in
     * main_questions, and only children of type "rating" get a rating row; the parent Answer
     * carries their answers as its child list, and submitAllResponses flattens them into the sent
     * list.
     */
    private void loadMultiSelectRating(final Campaign.QuestionItem questionItem, final String NPS_MODE, final int color, final Campaign campaign, int which_view) {
        final Campaign.Answer answer  = new Campaign.Answer();
        resetPreviousViews(which_view);
        setVisiblitySubmitButton(NPS_MODE,questionItem);
        final int next_view = which_view+1;
        CardView multiQuestion = (CardView)layoutInflater.inflate(R.layout.nps_multi_question,null);
        TextView titleTextView = (TextView)multiQuestion.findViewById(R.id.title);
        LinearLayout container = (LinearLayout)multiQuestion.findViewById(R.id.container);
        titleTextView.setText(questionItem.getTitle());
        List<Campaign.Answer> ratings  = new ArrayList<>();
        if (questionItem.getChild_questions() != null && !questionItem.getChild_questions().isEmpty()) {
            for (String questionToken : questionItem.getChild_questions()) {
                Campaign.QuestionItem questionItem1 = campaign.getMain_questions().getMap().get(questionToken);
                // Each child token must exist in the map and its question must have a non-null
                // type.
                if (questionItem1.getQuestion_type().equalsIgnoreCase("rating")) {
                    ratings.add(loadRating(questionItem1, NPS_MODE, color, campaign, next_view, container));
                }
            }
        }
        answer.setChildAnswerList(ratings);
        mainAnswerList.add(answer);
        mainContainer.addView(multiQuestion);
    }

    /**
     * Adds a titled rating bar to container when it is non-null and returns its Answer, which the
     * change listener fills. The answer is the rating as a float string, e.g. 3 stars gives "3.0".
     */
    private Campaign.Answer loadRating(final Campaign.QuestionItem questionItem, String npsMode, int color, Campaign campaign, int next_view_no, ViewGroup container) {
        final Campaign.Answer answer = new Campaign.Answer();
        CardView ratingBarX = (CardView) layoutInflater.inflate(R.layout.nps_rating_bar, null);
        RatingBar ratingBar = (RatingBar) ratingBarX.findViewById(R.id.ratingbar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                answer.setAnswer(""+ratingBar.getRating());
                answer.setQuestion_token(questionItem.getQuestion_token());
                // A rating below 1 still stores its value, e.g. "0.0", but skips tinting, because
                // the option index would be -1.
                if (ratingBar.getRating() < 1) {
                    return;
                }
                // Star count picks the option: 4 stars gives index 3; a half rating such as 2.5
                // truncates to 2 and gives index 1. The options list needs at least as many
                // entries as the bar has stars.
                Campaign.Option option = questionItem.getOptions().get((int)ratingBar.getRating()-1);
                // Tint the filled stars with the colour of the chosen option
                LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                // Layer 2 is the progress layer, the part drawn for filled stars.
                Drawable drawable  = stars.getDrawable(2);
                drawable.setColorFilter(Color.parseColor(option.getColor()), PorterDuff.Mode.SRC_ATOP);
            }
        });
        TextView textView = (TextView) ratingBarX.findViewById(R.id.title);
        textView.setText(questionItem.getTitle());
        if (container != null) {
            container.addView(ratingBarX);
        }

        return answer;
    }

    /**
     * Builds a card of toggle chips for a multi_select question. Each toggle's state is kept on
     * the chip's tag and mirrored on the Option via setEnabled. A replaced submit listener
     * collects the enabled options only when tapped, then submits or loads the next card according
     * to the label.
     */
    private void loadMultiSelectQuestion(final Campaign.QuestionItem questionItem, final String NPS_MODE, final int color, final Campaign campaign, final int which_view) {
        final Campaign.Answer main_question  = new Campaign.Answer();
        // The question token is set up front; the answers list is filled only when the submit
        // button is tapped.
        main_question.setQuestion_token(questionItem.getQuestion_token());
        Log.d(TAG, "which view size"+which_view+"Main container child count"+mainContainer.getChildCount());
        resetPreviousViews(which_view);
        setVisiblitySubmitButton(NPS_MODE,questionItem);

        CardView singleSelectCard = (CardView)layoutInflater.inflate(R.layout.nps_single_select,null);
        String title_text = questionItem.getTitle();
        TextView titleTextView = (TextView)singleSelectCard.findViewById(R.id.title);
        titleTextView.setText(title_text);
        final int current_view = which_view+1;
        // creating layout
        FlexboxLayout flexboxLayout = (FlexboxLayout)singleSelectCard.findViewById(R.id.flex_layout);
        // iterating list
        final List<Campaign.Option> list = questionItem.getOptions();
        for (final Campaign.Option listitem:list) {
            FrameLayout textFrame   = (FrameLayout) layoutInflater.inflate(R.layout.text_single_select,null);
            final TextView textView         = (TextView)textFrame.findViewById(R.id.text);
            textView.setText(listitem.getOption());
            textView.setBackground(backgroundWithoutBorder(color));
            // The tag keeps the selected state of each option
            textView.setTag(textView.getId(),false);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the state: an unselected chip becomes filled and marks its Option
                    // enabled; a selected chip returns to the outline and is marked disabled.
                    if (!(boolean)v.getTag(textView.getId())) {
                        listitem.setEnabled(true);
                        textView.setTextColor(Color.WHITE);
                        textView.setBackgroundColor(color);
                        v.setTag(textView.getId(),true);
                    } else{
                        textView.setBackground(backgroundWithoutBorder(color));
                        textView.setTextColor(Color.BLACK);
                        listitem.setEnabled(false);
                        v.setTag(textView.getId(),false);
                    }

                }

            });
            flexboxLayout.addView(textFrame);
        }
        mainContainer.addView(singleSelectCard);
        mainAnswerList.add(main_question);
        scrollToBottom();

        // Replaces the shared submit action while this card is the latest one to set a listener.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each tap from the current toggles; options A, B, C with A and C
                // selected give ["A", "C"].
                List<String> answers    = new ArrayList<String>();
                for (Campaign.Option option: list){
                    if (option.isEnabled()){
                        answers.add(option.getOption());
                    }
                }
                main_question.setAnswers(answers);
                if (submitButton.getText().toString().equalsIgnoreCase("Submit")) {
                    submitAllResponses();
                } else  if (submitButton.getText().toString().equalsIgnoreCase("NEXT")){
                    // Unlike the text card, NEXT here leaves the button visible and the chips
                    // still usable.
                    String nextQuestionToken = getNextQuestionIDBasedOnMoDe(NPS_MODE,questionItem);
                    if (nextQuestionToken != null) {
                        Campaign.QuestionItem nextQuestionItem = campaign.getMain_questions().getMap().get(nextQuestionToken);
                        chooseTypeofQuestion(nextQuestionItem,NPS_MODE,color,campaign,current_view);
                    }
                }
            }
        });

    }

    /**
     * Flattens child answers into mainAnswerList, wraps everything with token, order, product and
     * time in an NpsAnwers object, posts it as JSON, then finishes. With no answers recorded it
     * returns at once and neither posts nor finishes.
     */
    public void submitAllResponses(){
        if (mainAnswerList != null && !mainAnswerList.isEmpty()){
            // Iterates over a copy because addAll on mainAnswerList while iterating it directly
            // would throw ConcurrentModificationException; child answers are appended after all
            // parent answers.
            List<Campaign.Answer> temp  = new ArrayList<Campaign.Answer>(mainAnswerList);
            for (Campaign.Answer answer:temp){
                if (answer.getChildAnswerList() != null && !answer.getChildAnswerList().isEmpty()) {
                    mainAnswerList.addAll(answer.getChildAnswerList());
                }
            }
        } else {
            return;
        }
        NpsAnwers responses = new NpsAnwers();
        responses.setToken(nps_token);
        responses.setOrder_id(orderNo);
        // product_id is left unset when no product id came in the intent.
        if (productId != null) {
            responses.setProduct_id(productId);
        }
        try {
            Calendar calendar   = Calendar.getInstance();
            // Pattern is day, full month name, year, then 24-hour time and an AM/PM marker, in the
            // default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss a");
            responses.setAnswered_at(dateFormat.format(calendar.getTime()));
        } catch (Exception e){
            responses.setAnswered_at("");
        }
        responses.setResponses(mainAnswerList);
        // Moshi's reflective adapter writes NpsAnwers' field names (order_id, product_id, token,
        // answered_at, responses) as the JSON keys.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<NpsAnwers> answersJsonAdapter = moshi.adapter(NpsAnwers.class);
        String jsonAnswerString = answersJsonAdapter.toJson(responses);
        Log.e(TAG, "submitAllResponses Responses"+jsonAnswerString );
        try {
            // The JSON text is parsed again because HttpCon.post takes a JSONObject body.
            JSONObject params   = new JSONObject(jsonAnswerString);
            // All three callbacks are empty, so the outcome of the submit request has no effect on
            // the screen.
            HttpCon.getInstance().post(Uri.parse("/clout10/"+source+"/submit_survey.json"), params, new HttpCon.HttpConCallback() {
                @Override
                public void success(int statusCode, Object data, Request responseObject) {
                }

                @Override
                public void error(int statusCode) {
                }

                @Override
                public void failed() {

                }
            }, String.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Finishes right after posting, without waiting for the response.
        finish();
    }

    /**
     * Waits 1000 ms so the new card can be laid out, then registers a global-layout listener that
     * posts a full scroll down; the listener is not removed, so it keeps scrolling down on later
     * layout passes too.
     */
    public void scrollToBottom(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final NestedScrollView nestedScrollView = (NestedScrollView)findViewById(R.id.nestedScroll);
                nestedScrollView.setSmoothScrollingEnabled(true);
                ViewTreeObserver vto = nestedScrollView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        nestedScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                nestedScrollView.fullScroll(View.FOCUS_DOWN);

                            }
                        });
                    }
                });
            }
        }, 1000);

    }
    /**
     * Labels the shared button "Submit" when the branch for NpsMode is empty and "NEXT" when it is
     * not, and shows it in both cases. Modes are compared with equals, so a mode differing in case
     * from the three keys leaves the button untouched. getNext_question() must be non-null.
     */
    public void setVisiblitySubmitButton(String NpsMode,Campaign.QuestionItem currentQuestion){
        if (NpsMode.equals(NEGATIVE)) {
            if (currentQuestion.getNext_question().getNegative() == null){
                submitButton.setText("Submit");
                submitButton.setVisibility(View.VISIBLE);
            } else{
                submitButton.setText("NEXT");
                submitButton.setVisibility(View.VISIBLE);
            }
        } else if(NpsMode.equals(POSITIVE)){
            if (currentQuestion.getNext_question().getPositive() == null){
                submitButton.setText("Submit");
                submitButton.setVisibility(View.VISIBLE);
            } else{
                submitButton.setText("NEXT");
                submitButton.setVisibility(View.VISIBLE);
            }
        } else if(NpsMode.equals(NEUTRAL)){
            if (currentQuestion.getNext_question().getNeutral() == null){
                submitButton.setText("Submit");
                submitButton.setVisibility(View.VISIBLE);
            } else{
                submitButton.setText("NEXT");
                submitButton.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Returns the branch token for NpsMode, or null when that branch is empty or the mode matches
     * none of the three keys exactly. The outer check only skips the lookup when all branches are
     * null. E.g. mode NEUTRAL with neutral null and positive "q5" returns null.
     */
    public String getNextQuestionIDBasedOnMoDe(String NpsMode,Campaign.QuestionItem currentQuestion){
        String nextQuestionToken    = null;
        if (currentQuestion.getNext_question().getNegative() != null || currentQuestion.getNext_question().getPositive() != null || currentQuestion.getNext_question().getNeutral() != null){
            if (NpsMode.equals(NEGATIVE)) {
                if (currentQuestion.getNext_question().getNegative() != null){
                    nextQuestionToken = currentQuestion.getNext_question().getNegative();
                }
            } else if (NpsMode.equals(POSITIVE)){
                if (currentQuestion.getNext_question().getPositive() != null){
                    nextQuestionToken = currentQuestion.getNext_question().getPositive();
                }
            } else if (NpsMode.equals(NEUTRAL)){
                if (currentQuestion.getNext_question().getNeutral() != null){
                    nextQuestionToken = currentQuestion.getNext_question().getNeutral();
                }
            }
        }
        return nextQuestionToken;
    }
    /**
     * Back submits instead of calling super; when no answer is recorded, submitAllResponses
     * returns without finishing, so back then leaves the screen open.
     */
    @Override
    public void onBackPressed() {
        submitAllResponses();
    }

    /**
     * Body of the submit request; Moshi reads its fields directly, so their names are the JSON
     * keys and only setters are needed.
     */
    public static class NpsAnwers {
        String order_id;
        String product_id;
        String token;
        String answered_at;
        /**
         * Set to mainAnswerList itself, after child answers have been appended to it.
         */
        List<Campaign.Answer> responses;

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setAnswered_at(String answered_at) {
            this.answered_at = answered_at;
        }

        public void setResponses(List<Campaign.Answer> responses) {
            this.responses = responses;
        }
    }

}
