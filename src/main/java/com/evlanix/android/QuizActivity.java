/*
 * Runs a paged style quiz. onStart requests the profile properties, and callback turns the
 * response's pp array into one QuizFragment per question inside a pager with a page indicator.
 * quiz_position is the 1-based question index shared by the pager listener, the arrow buttons,
 * option taps and the back key. Each move goes through loadQuizOptions, which syncs the pager page
 * and the navigation buttons and returns false once the position leaves the loaded questions.
 * Chosen value ids build up as a comma-separated string in the profile_property_value_ids
 * preference, and saveQuiz posts them to /style_profiles.json and then opens HomeActivity whether
 * the request succeeds or fails.
 */
package com.evlanix.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.adapter.DynamicFragmentPagerAdapter;
import com.evlanix.android.animation.CustomViewPager;
import com.evlanix.android.fragment.QuizFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.JSONUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.CirclePageIndicator;
import com.evlanix.android.view.ImageViewFresco;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
@SuppressWarnings("deprecation")
public class QuizActivity extends FragmentActivity implements
        CallbackWrapperStack.CallbackWrapper {
    /**
     * Style profile JSON keyed by attribute names derived from each question name and read for a
     * per-question percentage. It is filled from the properties response and replaced by the save
     * response.
     */
    private JSONObject styleProfile;
    /**
     * Number of questions. It is reset to the size of the pp array when the properties response
     * arrives, and loadQuizOptions compares it with quiz_position to decide when the last-page
     * buttons show.
     */
    public int QUIZ_COUNT = 4;
    /**
     * Set once the pager has been built, so a later properties response (onStart runs on every
     * start) does not rebuild the fragments or the adapter.
     */
    boolean isAdapterSet = false;
    private static String TAG = "QuizActivity";
    QuizFragment currentQuestion;
    /**
     * Parsed pp array in which each element is a map whose profile_property entry holds one
     * question. It stays null until the response arrives, and while it is null loadQuizOptions
     * does nothing and returns false.
     */
    private ArrayList data = null;
    /**
     * 1-based index of the current question. It can reach one past the last question, and callers
     * take that as the signal that the quiz is finished.
     */
    private int quiz_position = 1;
    public static final String EXTRA_MESSAGE = "com.evlanix.mobile.MESSAGE";
    ProgressDialog progressDialog;
    /**
     * One QuizFragment per question in pp order, so element i holds question i+1.
     */
    ArrayList<Fragment> quizFragments;
    /**
     * Analytics attributes gathered during the quiz, holding the last tapped option per question
     * position. They are sent with the complete or skip event.
     */
    Map<String, String> values=new HashMap<String,String>();
    CustomViewPager quizPager=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        ImageUtil.loadImage((ImageViewFresco)findViewById(R.id.previous_quiz_button), R.drawable.backward_icon);
        ImageUtil.loadImage((ImageViewFresco)findViewById(R.id.next_quiz_button), R.drawable.forward_icon);
        ImageUtil.loadImage((ImageViewFresco)findViewById(R.id.close_style_quiz), R.drawable.close_white);
        ImageUtil.loadImage((ImageViewFresco)findViewById(R.id.previous_quiz_button1), R.drawable.backward_icon);


    }

    public static final String SCREEN_NAME = "Style Quiz";

    @Override
    protected void onStart() {
        super.onStart();

        // Constructs Init when the shared AppConfig reports that it is not yet initialised, before
        // the request is sent.
        if (!AppConfig.getInstance().isInitialized()) {
            new Init(getApplicationContext(), null);
        }
        // The dialog is cancelable and is dismissed in callback or onError. Request code 0 with
        // this activity as the callback routes the properties response to callback below.
        progressDialog = ProgressDialog.show(this, "", "Loading style quiz..", true, true);
        HttpClientHelper.getInstance().request(0,
                "profile_properties.json", null, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.activity_quiz);

    }

    /**
     * Advances one question. When that passes the last question, showQuizOrSignupIfDone saves the
     * quiz instead.
     */
    public void nextStep() {

        quiz_position++;
        showQuizOrSignupIfDone();
    }

    /**
     * Shows the question at quiz_position. When loadQuizOptions reports nothing to show (no data
     * yet, or the position is past the end), it saves the stored answers instead, and the save
     * then leaves for HomeActivity.
     */
    private void showQuizOrSignupIfDone() {
        if (!loadQuizOptions()) {
            saveQuiz();
        }
    }

    /**
     * On Honeycomb and later the flags clear the existing task, so HomeActivity becomes the root
     * and back does not return to the quiz. Older versions just start the activity.
     */
    private void invokeFeedScreen() {
        Intent intent = new Intent(QuizActivity.this, HomeActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    /**
     * Called by the pager's page listener with a 1-based index, so a swipe updates quiz_position
     * before the buttons are refreshed.
     */
    public boolean loadQuizOptions(int index) {
        this.quiz_position = index;
        return loadQuizOptions();
    }

    /**
     * Returns true and refreshes the UI only when data is loaded and quiz_position is at most its
     * size. With 4 questions, position 5 returns false, which showQuizOrSignupIfDone treats as the
     * end of the quiz.
     */
    public boolean loadQuizOptions() {
        boolean loaded = false;
        if (data != null && quiz_position <= data.size()) {
            loaded = true;
            HashMap option = (HashMap) data.get(quiz_position - 1);
            option = (HashMap) option.get("profile_property");
            String name = (String) option.get("name");
            // Maps the question name to a style profile key. Lifestyle becomes style_sense; any
            // other name is lower-cased with spaces turned into underscores, so Body Shape gives
            // body_shape.
            String styleAttr = name.equals("Lifestyle") ? "style_sense" : name
                    .toLowerCase()
                    .replaceAll(" ", "_");
            int percentage = 0;
            try {
                if (styleProfile != null && styleProfile.has(styleAttr)) {
                    percentage = styleProfile.getInt(styleAttr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Moves the pager to the 0-based page with smooth scrolling. When the call came from
            // the pager listener, that page is already current.
            if(quizPager!=null)
                quizPager.setCurrentItem(quiz_position-1,true);
            if (quiz_position == 1) {
                findViewById(R.id.previous_quiz_button).setVisibility(View.GONE);
            } else {
                findViewById(R.id.previous_quiz_button).setVisibility(View.VISIBLE);
            }

            // On the last question, the next button and the not_for_last block give way to the
            // complete button and a second back button.
            if (quiz_position == QUIZ_COUNT) {
                findViewById(R.id.next_quiz_button).setVisibility(View.GONE);
                findViewById(R.id.not_for_last).setVisibility(View.GONE);
                findViewById(R.id.complete_quiz_button).setVisibility(View.VISIBLE);
                findViewById(R.id.previous_quiz_button1).setVisibility(View.VISIBLE);

            } else {
                findViewById(R.id.next_quiz_button).setVisibility(View.VISIBLE);
                findViewById(R.id.not_for_last).setVisibility(View.VISIBLE);
                findViewById(R.id.complete_quiz_button).setVisibility(View.GONE);
                findViewById(R.id.previous_quiz_button1).setVisibility(View.GONE);
            }


        }
        return loaded;

    }


    /**
     * Posts the stored ids as the JSON body {"profile_property_value_ids":[...]} with request code
     * 1. The comma list is placed between the brackets unchanged, so a stored 12,40 is sent as
     * [12,40].
     */
    private void saveQuiz() {
        String profile_property_value_ids = (String) SharedPref.getInstance().getPref(
                "profile_property_value_ids");
        Properties requestProperties = new Properties();
        requestProperties.setProperty("Content-Type", "application/json");
        // Replaces the earlier dialog reference, and the callback dismisses whichever dialog is
        // current.
        progressDialog = ProgressDialog.show(this, "", "Saving style preferences..", true, true);

        String payload = "{\"" + "profile_property_value_ids" + "\":["
                + profile_property_value_ids + "]}";
        HttpClientHelper.getInstance().request(
                1,
                "/style_profiles.json",
                requestProperties,
                payload,
                new CallbackWrapperStack.CallbackWrapper() {
                    @Override
                    public void callback(String url, String html, AjaxStatus status, Properties props) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Log.d("StyleProfile.save", "jsonStr " + html);
                        // The id list is cleared as soon as the server answers, whatever the body,
                        // so the next pass starts empty.
                        SharedPref.getInstance().removePref("profile_property_value_ids");

                        // The parsed response replaces styleProfile. A parse failure is only
                        // logged, and the feed opens either way.
                        if (html != null) {
                            try {
                                styleProfile = JSONObjectInstrumentation.init(html);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        invokeFeedScreen();
                    }

                    @Override
                    public void onError(String url, String html, AjaxStatus status) {
                        // Errors still lead to the feed, but this path leaves the stored ids in
                        // place.
                        invokeFeedScreen();
                    }
                });
    }

    /**
     * Click handler for an option view whose tag is the option map (image, sel_image, value, id,
     * selected). On a multi-select question, a tap toggles that option's selected flag and image
     * and stays on the page. On any other question, it records the id, advances, and then shows
     * the next question or saves.
     */
    public void optionSelected(View view) {
        // Tapping on the first question clears ids left over from an earlier pass.
        if (quiz_position == 1) {
            SharedPref.getInstance().removePref("profile_property_value_ids");
        }

        Log.d(TAG, "view " + view + ", holder " + view.getTag());

        HashMap holder = (HashMap) view.getTag();


        AQuery aq = new AQuery(view);


        // Appends the configured version as a query parameter to both image URLs.
        String img = holder.get("image") + "?version=" + AppConfig.getInstance().get("version");

        String sel_img = holder.get("sel_image") + "?version=" + AppConfig.getInstance().get("version");


        Log.d(TAG, "sel_img " + sel_img + ", view " + view.getId() + " " + aq);
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,
                "Option Click", holder.get("value").toString());
       // Keyed by position, so a later tap on the same question overwrites the earlier value.
       values.put("Quiz_"+quiz_position + " " + "Option Click", holder.get("value").toString());
        // Fragment for the current question. It is null before the pager exists or when the
        // position is past the end.
        QuizFragment question = (quizFragments != null && quiz_position <= quizFragments.size())
                ? (QuizFragment) quizFragments.get(quiz_position - 1) : null;
        if (question!=null&&question.isMultiSelect()) {
            boolean selected = true;
            // With no selected flag yet, the first tap selects the option; after that, each tap
            // flips the stored value.
            if (holder.get("selected")!=null) {
                selected = !Boolean.valueOf(holder.get("selected").toString());
            }
            aq.id(R.id.item_image).image(selected ? sel_img : img);

            holder.put("selected", selected);
        } else {
            // Advanced before the id is stored, but question still refers to the fragment that was
            // tapped.
            quiz_position++;
            aq.id(R.id.item_image).image(sel_img);

            int profile_property_id = (Integer) holder.get("id");

            // Drops any ids belonging to this question before appending the new one, so
            // re-answering replaces the answer rather than adding to it. If 12,40 is stored, 40
            // belongs to this question and 41 is tapped, the result is 12,41.
            String profile_property_value_ids = withoutQuestionIds((String) SharedPref.getInstance().getPref(
                    "profile_property_value_ids"), question);
            profile_property_value_ids = (profile_property_value_ids == null) ? ("" + profile_property_id)
                    : (profile_property_value_ids + "," + profile_property_id);
            Log.d(null, profile_property_value_ids);
            SharedPref.getInstance().setPref("profile_property_value_ids",
                    profile_property_value_ids);
            showQuizOrSignupIfDone();
        }
    }


    /**
     * Appends the ids of all options flagged selected on every question to the stored list, then
     * saves and sends the completion event with the gathered values.
     */
    public void completeQuiz(View v) {
        if (quizFragments != null) {
            for (int i = 0; i < quizFragments.size(); i++) {
                storeSelectedValue((QuizFragment) quizFragments.get(i));
            }
        }

        saveQuiz();
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME,
                "Complete Quiz", null);
        values.put("Complete Quiz", "completed");
        CommonAnalyticsUtil.getInstance().trackEvent("Quiz preferences", values);
    }

    /**
     * Saves only the ids already stored, without collecting the multi-select flags, and records
     * the skip.
     */
    public void skipQuiz(View v) {
        saveQuiz();
        GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Skip Quiz", null);
        values.put("Skip Quiz", "skiped");
        CommonAnalyticsUtil.getInstance().trackEvent("Quiz preferences", values);
    }

    /**
     * Button handler whose tag holds a direction: 1 for back, any other number for forward.
     */
    public void moveToQuestion(View view) {
        int position = Integer.parseInt("" + view.getTag());
        moveToQuestion(position, view);
    }

    /**
     * position is a direction, not a page. A value of 1 steps back one question and any other
     * value steps forward, and stepping past the last question saves the quiz.
     */
    public void moveToQuestion(int position, View view) {
        // As in optionSelected, being on the first question clears the stored ids first.
        if (quiz_position == 1) {
            SharedPref.getInstance().removePref("profile_property_value_ids");
        }
        if (position == 1) {
            quiz_position--;
            showQuizOrSignupIfDone();
        } else {
            quiz_position++;
            showQuizOrSignupIfDone();
        }


    }

    /**
     * Reads the option list from the fragment's profile property and appends the id of each option
     * whose selected flag prints as true, ignoring case, to the stored comma list. The preference
     * is written only when the list ends up non-null.
     */
    public void storeSelectedValue(QuizFragment currentQuestion) {
        if (currentQuestion != null) {


            String profile_property_value_ids = SharedPref.getInstance().getPrefString(
                    "profile_property_value_ids");


            ArrayList data = (ArrayList) currentQuestion.getProfileProp().get("profile_property_values");
            for (int ind = 0; ind < data.size(); ind++) {

                HashMap holder = (HashMap) data.get(ind);

                if (holder.get("selected") != null) {
                    if (holder.get("selected").toString().equalsIgnoreCase("true")) {
                        int profile_property_id = (Integer) holder.get("id");
                        profile_property_value_ids = (profile_property_value_ids == null) ? ("" + profile_property_id)
                                : (profile_property_value_ids + "," + profile_property_id);
                    }
                }

            }


            if (profile_property_value_ids != null) {
                Log.d(null, profile_property_value_ids);
                SharedPref.getInstance().setPref("profile_property_value_ids",
                        profile_property_value_ids);
            }
        }
    }

    /**
     * Removes from a comma list every id that matches one of the question's option ids by string
     * comparison. For example, 12,40 with options 40 and 41 gives 12. It returns the input
     * unchanged when either argument is null, and returns null rather than an empty string when
     * nothing remains, which the caller treats as no ids stored.
     */
    private String withoutQuestionIds(String ids, QuizFragment question) {
        if (ids == null || question == null) {
            return ids;
        }
        ArrayList values = (ArrayList) question.getProfileProp().get("profile_property_values");
        ArrayList<String> kept = new ArrayList<String>();
        for (String id : ids.split(",")) {
            boolean ofQuestion = false;
            for (int ind = 0; ind < values.size(); ind++) {
                if (id.equals("" + ((HashMap) values.get(ind)).get("id"))) {
                    ofQuestion = true;
                }
            }
            if (!ofQuestion) {
                kept.add(id);
            }
        }
        return kept.isEmpty() ? null : TextUtils.join(",", kept);
    }

    public void scrollDown(View v) {
        // The pager is null until the properties response arrives.
        if (quizPager != null) {
            ((QuizFragment) quizFragments.get(quizPager.getCurrentItem())).scrollDown();
        }
    }

    /**
     * Handles the properties response requested in onStart. It reads an optional nested
     * style_profile.style_profile object and then the required pp array. An unparsable body or a
     * missing pp array falls into the outer catch and shows the traffic toast, and the dialog is
     * dismissed in every case.
     */
    @Override
    public void callback(String url, String html, AjaxStatus status, Properties props) {
        Log.d("SplashScreen", "received response " + html + ", url " + url);
        try {
            JSONObject jsonObj = JSONObjectInstrumentation.init(html);
            if (!jsonObj.isNull("style_profile")) {
                JSONObject stylePR = jsonObj.getJSONObject("style_profile");
                if (!stylePR.isNull("style_profile")) {
                    styleProfile = stylePR.getJSONObject("style_profile");
                    Log.d("style_profile", "" + styleProfile);
                }

            }
            // getJSONArray throws JSONException when pp is missing or is not an array, which sends
            // control to the outer catch.
            JSONArray jsonArray = jsonObj.getJSONArray("pp");
            if (jsonArray != null) {
                try {
                    data = (ArrayList) JSONUtil.fromJson(jsonArray);
                    // The question count follows the server's array, not the default of 4.
                    QUIZ_COUNT = data.size();
                    Log.d("QuizActivity", "data " + data);
                    // Builds the pager only when the current position has a question, so an empty
                    // pp array builds nothing.
                    if (data != null && quiz_position <= data.size() && data.get(quiz_position - 1) != null) {
                        if (!isAdapterSet) {
                            quizFragments = new ArrayList<Fragment>();
                            for (int i = 0; i < QUIZ_COUNT; i++) {
                                HashMap option = (HashMap) data.get(i);
                                option = (HashMap) option.get("profile_property");
                                String name = (String) option.get("name");
                                String styleAttr = name.equals("Lifestyle") ? "style_sense" : name
                                        .toLowerCase()
                                        .replaceAll(" ", "_");
                                // -1 is passed when the profile has no value for this attribute.
                                int percentage = -1;
                                try {
                                    if (styleProfile != null && styleProfile.has(styleAttr)) {
                                        percentage = styleProfile.getInt(styleAttr);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Each fragment receives its question map, its 1-based number, the
                                // total count and the percentage.
                                currentQuestion = new QuizFragment(option, i + 1, QUIZ_COUNT, percentage);
                                quizFragments.add(currentQuestion);
                            }

                            quizPager = (CustomViewPager) findViewById(R.id.quiz_pager);
                            quizPager.setAdapter(new DynamicFragmentPagerAdapter(getSupportFragmentManager(), quizFragments, this));
                            ViewPager quiz_pager_holder = quizPager;
                            // Swipes feed back through loadQuizOptions, so quiz_position and the
                            // buttons follow the visible page.
                            quiz_pager_holder.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                                @Override
                                public void onPageSelected(int position) {
                                    QuizActivity.this.loadQuizOptions(position + 1);
                                }
                            });
                            quiz_pager_holder.setCurrentItem(0);

                            // Keeps up to four pages on either side of the current one created.
                            quiz_pager_holder.setOffscreenPageLimit(4);
                            CirclePageIndicator indicator =
                                    (CirclePageIndicator) findViewById(R.id.quiz_pager_indicator);
                            indicator.setViewPager(quizPager);
                            indicator.setVisibility(View.VISIBLE);
                            indicator.setFillColor(Color.parseColor("#d2511a"));
                            indicator.setPageColor(Color.parseColor("#ccffffff"));

                            // Marks the pager as built, so later responses only update data,
                            // QUIZ_COUNT and styleProfile.
                            isAdapterSet = true;
                            findViewById(R.id.previous_quiz_button).setVisibility(View.GONE);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(this, "There is a high traffic on site. Please come back in 10 minutes\n.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();

        }
    }

    @Override
    public void onError(String url, String html, AjaxStatus status) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, "There is a high traffic on site. Please come back in 10 minutes\n.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {


        if (quiz_position > 1) {
            quiz_position--;
            if (loadQuizOptions()) {
                return;
            }
        }
        showQuizOrSignupIfDone();
        super.onBackPressed();
    }

    /**
     * Opens InstructionActivity for a page only while the instruction_<position> preference is
     * unset, and sets that preference to done after showing it.
     */
    public void showInstructionOverlay(int position) {
        String prefKey = "instruction_" + position;
        boolean show = SharedPref.getInstance().getPref(prefKey) == null;
        if (show) {
            Intent intent = new Intent(this, InstructionActivity.class);
            intent.putExtra("page", position);
            startActivity(intent);
            SharedPref.getInstance().setPref(prefKey, "done");
        }
    }
}
