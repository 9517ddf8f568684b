/*
 * Checks the stylist chat end to end: after sign-in the chat database file exists, and the chat
 * activity opens with its chat fragment. The test picks a language in the settings dialog and
 * sends a question. It then waits for three chat entries (the question, the assistant's answer and
 * a product list) and checks the language sent to the server. openSettings opens the settings
 * dialog from the toolbar menu, and the test uses it again to see the choice kept.
 */
package com.evlanix.android.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evlanix.android.Await;
import com.evlanix.android.R;
import com.evlanix.android.StylistChatActivity;
import com.evlanix.android.SignedIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    @Test
    public void aQuestionInTheChosenLanguageGetsTheAssistantsAnswerWithProducts() throws Exception {
        SignedIn.home();
        // The chat database file must already exist right after sign-in, before the chat activity
        // is built.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("konotor.db").exists());
        StylistChatActivity activity = Robolectric.buildActivity(StylistChatActivity.class).setup().get();
        FragmentChat chat = (FragmentChat) activity.getSupportFragmentManager().findFragmentByTag("_fragment_chat_");
        Dialog settings = openSettings(activity);
        // Each language button in the settings dialog is found by its tag.
        settings.findViewById(R.id.languages).findViewWithTag("hi").performClick();
        settings.findViewById(R.id.btn_save_language).performClick();

        ((EditText) activity.findViewById(R.id.chat_input)).setText("Any red kurtas?");
        activity.findViewById(R.id.chat_action_button).performClick();
        // Three entries are expected: the question echoed, the assistant's reply and an entry
        // holding product options.
        Await.until(() -> chat.chat.getInputs().size() == 3);
        assertEquals("Any red kurtas?", chat.chat.getInputs().get(0).getText());
        assertEquals("Here is what I found for \"Any red kurtas?\"", chat.chat.getInputs().get(1).getText());
        assertEquals("red-cotton-kurta", chat.chat.getInputs().get(2).getOptions().get(0).getSlug());
        // The JSON body the server recorded for chat/ask.json must carry the language chosen in
        // settings.
        assertEquals("hi", new JSONObject(StoreServer.bodies.get("chat/ask.json")).getString("lang"));
        assertTrue(((RadioButton) openSettings(activity).findViewById(R.id.languages).findViewWithTag("hi")).isChecked());
    }

    static Dialog openSettings(StylistChatActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_chat_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ChatSettings) activity.getSupportFragmentManager().findFragmentByTag("CHAT_SETTINGS")).getDialog();
    }
}
