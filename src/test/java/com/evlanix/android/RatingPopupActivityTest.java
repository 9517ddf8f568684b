/*
 * Checks the star-rating popup as a standalone activity with no server. Submit does nothing until
 * a star is chosen. After that, submit finishes with RESULT_OK and returns the choice as string
 * extras.
 */
package com.evlanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RatingPopupActivityTest {

    @Test
    public void submitReturnsTheChosenStarsOnlyOnceOneIsChosen() {
        RatingPopupActivity popup = Robolectric.buildActivity(RatingPopupActivity.class, new Intent()).setup().get();
        popup.findViewById(R.id.ask_rating_submit).performClick();
        // With no star chosen, submit leaves the popup open and sets no result.
        assertFalse(popup.isFinishing());

        popup.findViewById(R.id.star_4).performClick();
        popup.findViewById(R.id.ask_rating_submit).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        Intent result = shadowOf(popup).getResultIntent();
        // "starRating" holds the label "Submit", while "starRatingValue" holds the star count as a
        // string, here "4" from star_4.
        assertEquals("Submit", result.getStringExtra("starRating"));
        assertEquals("4", result.getStringExtra("starRatingValue"));
    }
}
