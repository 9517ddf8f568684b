/*
 * Stores a percent-encoded referrer and checks that ReferrerHelper decodes it, splits it into
 * pairs and exposes source, medium and campaign.
 */
package com.evlanix.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.evlanix.android.util.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReferrerHelperTest {

    @Test
    public void storedReferrerIsDecodedAndSplitIntoCampaignFields() {
        SharedPref.getInstance().init(RuntimeEnvironment.getApplication());
        SharedPref.getInstance().setPref("referrer",
                "utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_campaign%3Dsale%26broken%26utm_term%3D");

        Map<String, String> fields = ReferrerHelper.parseReferrer();

        assertEquals("google", ReferrerHelper.getSource());
        assertEquals("cpc", ReferrerHelper.getMedium());
        assertEquals("sale", ReferrerHelper.getCampaign());
        // "broken" has no equals sign and utm_term has nothing after it; neither becomes a field.
        assertFalse(fields.containsKey("broken"));
        assertFalse(fields.containsKey("utm_term"));
    }
}
