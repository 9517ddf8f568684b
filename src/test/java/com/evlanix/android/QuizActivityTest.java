/*
 * Drives the quiz screen that the home options menu opens, against the local store server. One
 * test checks that the chosen answers reach the server as a list of profile property value ids.
 * The other checks that back on the second page moves the pager back instead of closing the
 * activity. Both tests start the server through SignedIn.home, so the @After hook stops it after
 * each test. choose selects an answer by its position in a question's grid, so callers must first
 * wait until that grid has laid out its children.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.evlanix.android.fragment.QuizFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    @After
    public void stopServer() {
        // Runs even when an assertion fails, so the next test's SignedIn.home finds the server
        // stopped.
        StoreServer.stop();
    }

    static void choose(QuizActivity quiz, int question, int option) {
        // getChildAt returns null until the grid has laid out its rows, which is why both callers
        // first wait for the expected child count.
        GridView rows = (GridView) quiz.quizFragments.get(question).getView().findViewById(R.id.quiz_rows);
        rows.performItemClick(rows.getChildAt(option), option, option);
    }

    @Test
    public void chosenAnswersAreSavedAsProfileProperties() throws Exception {
        HomeActivity home = SignedIn.home();
        // Menu item 4 is the one whose started activity is the quiz; the intent is taken from the
        // shadow and used to build the quiz by hand.
        home.optionsMenuClick(4);
        Intent started = shadowOf(home).getNextStartedActivity();
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, started).setup().get();
        // Waits on the second question's grid, not the first, because both questions are answered
        // by position below.
        Await.until(() -> quiz.quizFragments != null && ((QuizFragment) quiz.quizFragments.get(1)).getView() != null
                && ((GridView) quiz.quizFragments.get(1).getView().findViewById(R.id.quiz_rows)).getChildCount() == 2);

        // Chooses option 1 of the first question, then both options of the second, and expects
        // three ids back, so the second question keeps both choices.
        choose(quiz, 0, 1);
        choose(quiz, 1, 0);
        choose(quiz, 1, 1);
        quiz.findViewById(R.id.complete_quiz_button).performClick();
        // The profile is posted in the background, so the test polls until the server has recorded
        // a body for that path.
        Await.until(() -> StoreServer.bodies.containsKey("style_profiles.json"));
        assertEquals("[12,21,22]", new JSONObject(StoreServer.bodies.get("style_profiles.json")).getJSONArray("profile_property_value_ids").toString());
    }

    static QuizActivity openQuiz() throws Exception {
        HomeActivity home = SignedIn.home();
        home.optionsMenuClick(4);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Unlike the test above, this waits only for the first question's grid, which is all the
        // back test needs.
        Await.until(() -> quiz.quizPager != null && quiz.quizFragments.get(0).getView() != null
                && ((GridView) quiz.quizFragments.get(0).getView().findViewById(R.id.quiz_rows)).getChildCount() == 2);
        return quiz;
    }

    @Test
    public void backOnTheSecondQuestionReturnsToTheFirst() throws Exception {
        QuizActivity quiz = openQuiz();
        quiz.quizPager.setCurrentItem(1);
        quiz.onBackPressed();
        // Back on page 1 must step the pager to page 0 and leave the activity running.
        assertFalse(quiz.isFinishing());
        assertEquals(0, quiz.quizPager.getCurrentItem());
    }
}
