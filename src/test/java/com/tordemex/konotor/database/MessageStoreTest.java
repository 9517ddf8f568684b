/*
 * Stores one chat message in MessageStore and reads it back by alias, under a plain
 * android.app.Application rather than the app's own. It then checks that the message counts as
 * visible and unread, and that markAllRead brings the unread count to zero.
 */
package com.tordemex.konotor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tordemex.konotor.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageStoreTest {

    @Test
    public void aStoredChatMessageIsReadBack() {
        MessageStore store = new MessageStore(RuntimeEnvironment.getApplication());
        Message message = new Message.Builder().alias("m1").hostConversationAlias("c1")
                .text("Which size fits me?").createdMillis(1000L).messageType(1).build();

        assertTrue(store.insertMessage(message));

        Message stored = store.getMessageByAlias("m1");
        assertEquals("Which size fits me?", stored.getText());
        assertEquals("c1", stored.getHostConversationAlias());
        assertEquals(1, store.getVisibleMessages().size());
        // The new message counts as unread, and being the only one here, the count is 1.
        assertEquals(1, store.getUnreadCount());
        store.markAllRead();
        assertEquals(0, store.getUnreadCount());
    }
}
