/*
 * Stores Message objects as rows of the SQLite message table and reads them back, using the single
 * database handle cached by the constructor. Writes come in two forms: insertMessages binds many
 * messages through an InsertHelper and skips ones whose alias or positive marketing ID is already
 * stored, while insertMessage writes one ContentValues row and saveMessage calls it only when a
 * lookup by alias finds nothing. Reads query full rows and turn each one into a Message through
 * readMessage. Hiding a message sets display to -1, and getVisibleMessages filters those rows out
 * without deleting them. Most methods catch their own exceptions, hand them to ExceptionReporter
 * and return a fallback such as false, null, -1 or a possibly partial collection.
 */
package com.tordemex.konotor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.tordemex.konotor.common.ExceptionReporter;
import com.tordemex.konotor.model.Message;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Abstraction over the {@code message} table.
 *
 */
public class MessageStore {
    public static final String TAG = MessageStore.class.getName();
    private DatabaseManager dbManager;
    /**
     * Shared by every method below; assigned once in the constructor and never replaced.
     */
    private SQLiteDatabase database;

    public MessageStore(final Context context) {
        // Runs on every construction, then caches whatever handle DatabaseManager hands back, so
        // all instances built after it use that handle.
        DatabaseManager.init(context, 5);
        database = DatabaseManager.getDatabase();
    }

    /**
     * Bulk insert method.
     *
     * @return List of the insert actions for each message
     */
    public final List<Boolean> insertMessages(List<Message> messages) {
        // The helper is tied to the message table and is closed in the finally block at the end,
        // so it is released even when some messages fail.
        final DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(database, "message");
        final List<Boolean> insertStatuses = new ArrayList<Boolean>();
        // Both sets are read from the whole table once, before the loop, and are not updated as
        // rows are inserted, so two messages with the same alias inside one list both reach
        // execute. These queries run outside the try blocks, so a failure here reaches the caller.
        final Set<String> aliases = getAliases();
        final Set<Long> marketingIds = getMarketingIds();

        // Column indexes are looked up once and reused for every row bound in the loop.
        int columnConversationId = insertHelper.getColumnIndex("conv_id");
        int columnRead = insertHelper.getColumnIndex("read");
        int columnMessageUserId = insertHelper.getColumnIndex("m_user_id");
        // The message alias is stored in the _id column, which is also what getAliases collects
        // and what every lookup by alias matches.
        int columnAlias = insertHelper.getColumnIndex("_id");
        int columnBinnaryUrl = insertHelper.getColumnIndex("bin_url");
        int columnText = insertHelper.getColumnIndex("message_text");
        int columnDurationInSecs = insertHelper.getColumnIndex("message_duration");
        int columnCreatedMillis = insertHelper.getColumnIndex("created_m");
        int columnMessageType = insertHelper.getColumnIndex("type");
        int columnMarketingId = insertHelper.getColumnIndex("marketing_id");
        int columnPicHeight = insertHelper.getColumnIndex("pic_h");
        int columnPicWidth = insertHelper.getColumnIndex("pic_w");
        int columnPicThumbHeight = insertHelper.getColumnIndex("pic_thumb_h");
        int columnPicThumbWIdth = insertHelper.getColumnIndex("pic_thumb_w");
        int columnPicUrl = insertHelper.getColumnIndex("pic_url");
        int columnPicThumbUrl = insertHelper.getColumnIndex("pic_thumb_url");
        int columnMessageActionUrl = insertHelper.getColumnIndex("message_a_url");
        int columnMessageActionLabel = insertHelper.getColumnIndex("message_a_label");
        try {
            final android.os.Message myMessage = new android.os.Message();
            myMessage.setData(new Bundle());

            // Statuses are added only for messages that reach the insert; skipped duplicates add
            // nothing. For three messages where the second one's alias is already stored, the
            // result is [true, true], so an index in the result need not match the same index in
            // the input list.
            for (Message message : messages) {
                try {
                    final String alias = message.getAlias();
                    final long marketingId = message.getMarketingId();

                    // The alias check runs first, so a message that duplicates both an alias and a
                    // marketing ID is skipped here.
                    if (aliases.contains(alias)) {
                        // debug text is built but not logged
                        new StringBuilder("Ignoring duplicate message ").append(alias);
                        continue;
                    }

                    // Only positive IDs take part in this check. getMarketingIds collects the
                    // value of every row, including zero or negative ones, and this guard keeps
                    // such values from blocking messages that carry them.
                    if (marketingId > 0 && marketingIds.contains(marketingId)) {
                        new StringBuilder("Ignoring duplicate marketing message ").append(marketingId);
                        continue;
                    }

                    // Clears the previous message's bindings so that no value from the last row
                    // carries over into this one.
                    insertHelper.prepareForInsert();
                    insertHelper.bind(columnConversationId, message.getHostConversationAlias());
                    // Stored as 1 or 0; readMessage treats only 1 as read.
                    insertHelper.bind(columnRead, message.isRead() ? 1 : 0);
                    insertHelper.bind(columnMessageUserId, message.getMessageUserAlias());
                    insertHelper.bind(columnAlias, message.getAlias());

                    insertHelper.bind(columnBinnaryUrl, message.getBinaryUrl());
                    insertHelper.bind(columnText, message.getText());

                    insertHelper.bind(columnDurationInSecs, message.getDurationInSecs());
                    insertHelper.bind(columnCreatedMillis, message.getCreatedMillis());

                    insertHelper.bind(columnMessageType, message.getMessageType());
                    insertHelper.bind(columnMarketingId, message.getMarketingId());
                    insertHelper.bind(columnPicHeight, message.getPicHeight());
                    insertHelper.bind(columnPicWidth, message.getPicWidth());
                    insertHelper.bind(columnPicThumbHeight, message.getPicThumbHeight());
                    insertHelper.bind(columnPicThumbWIdth, message.getPicThumbWidth());
                    insertHelper.bind(columnPicUrl, message.getPicUrl());
                    insertHelper.bind(columnPicThumbUrl, message.getPicThumbUrl());

                    insertHelper.bind(columnMessageActionUrl, message.getMessageActionUrl());
                    insertHelper.bind(columnMessageActionLabel, message.getMessageActionLabel());

                    // Only an exception counts as a failure; when execute returns normally, true
                    // is recorded for this message.
                    insertHelper.execute();
                    insertStatuses.add(true);
                }
                catch (Exception ex) {
                    // The failure is recorded and reported, and the loop goes on with the next
                    // message instead of aborting the batch.
                    insertStatuses.add(false);
                    ExceptionReporter.reportException(ex);
                }
            }
        }
        catch (Exception ex) {
            // Catches failures outside the per-message block, such as iterating a null list;
            // whatever statuses were gathered so far are still returned.
            ExceptionReporter.reportException(ex);
        }
        finally {
            // Runs on every path out of the try, so the helper is released before the statuses are
            // returned.
            insertHelper.close();
        }

        return insertStatuses;
    }

    /**
     * Insert a message into the {@code message} table.
     */
    public final boolean insertMessage(final Message message) {
        // The result reflects only whether an exception was thrown; the row id returned by the
        // insert is not examined.
        boolean result = false;
        try {
            if (message.getAlias() == null) {
                // The generated alias is written back onto the caller's object, so after this call
                // message.getAlias() holds the value stored in _id; for example, a nanoTime of
                // 123456789 gives the alias "123456789".
                message.setAlias(String.valueOf(System.nanoTime()));
            }

            // Keys match the columns that insertMessages binds; display and uploaded are not put
            // here, so the table supplies their values.
            final ContentValues map = new ContentValues();

            map.put("created_m", message.getCreatedMillis());

            map.put("_id", message.getAlias());
            map.put("conv_id", message.getHostConversationAlias());

            map.put("read", message.isRead() ? 1 : 0);
            map.put("m_user_id", message.getMessageUserAlias());

            map.put("bin_url", message.getBinaryUrl());
            map.put("message_text", message.getText());
            map.put("message_duration", message.getDurationInSecs());

            map.put("type", message.getMessageType());
            map.put("marketing_id", message.getMarketingId());

            map.put("pic_h", message.getPicHeight());
            map.put("pic_w", message.getPicWidth());
            map.put("pic_thumb_h", message.getPicThumbHeight());
            map.put("pic_thumb_w", message.getPicThumbWidth());

            map.put("pic_thumb_url", message.getPicThumbUrl());
            map.put("pic_url", message.getPicUrl());
            map.put("message_a_url", message.getMessageActionUrl());
            map.put("message_a_label", message.getMessageActionLabel());

            // debug text is built but not logged
            new StringBuilder("Marketing ID for message saved as ").append(message.getMarketingId());

            // Passing null as the null-column argument is fine here because the map always holds
            // values.
            final long id = SQLiteInstrumentation.insert(database, "message", null, map);

            new StringBuilder("Inserted message into DB with ID ").append(id);

            result = true;
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        return result;
    }

    /**
     * Utility method to save a message if it does not exist.
     *
     * @param message {@link Message}
     */
    public final void saveMessage(final Message message) {
        try {
            // A null result, whether the row is missing or the lookup failed and reported, leads
            // to an insert.
            final Message messageFromDb = getMessageByAlias(message.getAlias());
            if(messageFromDb == null) {
                // debug text is built but not logged
                new StringBuilder("Message does not exist ").append(message);
                // The boolean from insertMessage is discarded, so callers cannot tell whether the
                // save succeeded.
                insertMessage(message);
            }
            else {
                new StringBuilder("Message already exist ").append(messageFromDb);
            }
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
    }

    /**
     * Get unread marketing message IDs.
     *
     * @return
     */
    public final Set<Long> getUnreadMarketingIds() {
        final Set<Long> result = new HashSet<Long>();
        Cursor cursor = null;
        try {
            // Selects only positive marketing IDs on unread rows; the set collapses repeats, so
            // two unread rows with ID 7 give {7}.
            cursor =
                    SQLiteInstrumentation.query(
                            database,
                            "message",
                            new String[] { "marketing_id" },
                            "marketing_id > 0 AND read = 0",
                            null,
                            null,
                            null,
                            null
                    );
            // On an empty result moveToFirst leaves the cursor past the end, so the loop body
            // never runs and an empty set is returned.
            cursor.moveToFirst();
            final int idIndex = cursor.getColumnIndex("marketing_id");
            while (cursor.isAfterLast() == false) {
                result.add(cursor.getLong(idIndex));
                cursor.moveToNext();
            }
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Helper for getting all marketing IDs in database.
     *
     * @return
     */
    private Set<Long> getMarketingIds() {
        final Set<Long> ids = new HashSet<Long>();
        // Unlike the loop below, this query is outside the try, so its failure propagates to
        // insertMessages.
        final Cursor messageCursor = queryMessages();
        try {
            messageCursor.moveToFirst();
            final int commentIndex = messageCursor.getColumnIndex("marketing_id");
            while(messageCursor.isAfterLast() == false) {
                // Every row's value is collected, including zero or negative ones; insertMessages
                // only compares positive IDs against this set.
                ids.add(messageCursor.getLong(commentIndex));
                messageCursor.moveToNext();
            }
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally{
            if(messageCursor != null) {
                messageCursor.close();
            }
        }

        // debug text is built but not logged
        new StringBuilder("Returning marketing IDs of size ").append(ids.size());

        return ids;
    }

    /**
     * Locally stored message aliases, used for avoiding duplicate messages.
     *
     * @return
     */
    private Set<String> getAliases() {
        final Set<String> aliases = new HashSet<String>();

        // The query is outside the try, so a failure here propagates to insertMessages, the only
        // caller.
        final Cursor cursor = queryMessages();

        try {
            cursor.moveToFirst();
            final int aliasIndex = cursor.getColumnIndex("_id");
            while (cursor.isAfterLast() == false) {
                // The set holds the _id string of every row, hidden ones included, so hidden
                // messages still block reinsertion.
                aliases.add(cursor.getString(aliasIndex));
                cursor.moveToNext();
            }
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return aliases;
    }

    /**
     * All columns of every row, oldest created_m first; the two set builders use it, and order
     * does not change the sets.
     */
    private Cursor queryMessages() {
        return
                SQLiteInstrumentation.query(
                    database,
                    "message",
                    MessageColumns.ALL_COLUMNS,
                    null,
                    null,
                    null,
                    null,
                    "created_m"
        );
    }

    /**
     * Same filter and order as getVisibleMessages. In SQL a NULL display makes the comparison
     * unknown, so such rows are left out along with hidden ones.
     */
    private Cursor queryVisibleMessages() {
        return
                SQLiteInstrumentation.query(
                        database,
                        "message",
                        MessageColumns.ALL_COLUMNS,
                        "display!=?",
                        new String[] { "-1" },
                        null,
                        null,
                        "created_m"
        );
    }

    /**
     * Get message from marketing ID:
     *   <ol>
     *     <li>returns first message in case of duplicates</li>
     *   </ol>
     * @param marketingId
     * @return
     */
    public final Message getMessageByMarketingId(final long marketingId) {
        Cursor cursor = null;
        try {
            // There is no ORDER BY, so with duplicate marketing IDs the "first" row is whichever
            // SQLite returns first, not necessarily the oldest.
            cursor =
                    SQLiteInstrumentation.query(
                        database,
                        "message",
                        MessageColumns.ALL_COLUMNS,
                        "marketing_id=?",
                        new String[] { String.valueOf(marketingId) },
                        null,
                        null,
                        null
                    );
            final int count = cursor.getCount();

            // debug text is built but not logged
            new StringBuilder("Message by marketing ID ").append(marketingId).append(" count ").append(count);

            if (count > 0) {
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    final Message message = readMessage(cursor);

                    new StringBuilder("Message by marketing ID ").append(marketingId).append(" message ")
                            .append(message);

                    // Returning from inside the try still runs the finally block, which closes the
                    // cursor; this works because readMessage has already copied every value into
                    // the Message.
                    return message;
                }
            }
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        // Reached both when nothing matches and after a reported exception, so callers cannot tell
        // the two apart.
        return null;
    }

    /**
     * Get message from alias.
     *
     * @param alias {@link Message#getAlias()}
     * @return message instance
     */
    public final Message getMessageByAlias(final String alias) {
        Cursor cursor = null;
        try {
            // The alias is bound as a parameter and matched exactly against _id; with several
            // matches only the first row returned is read.
            cursor =
                    SQLiteInstrumentation.query(
                        database,
                        "message",
                        MessageColumns.ALL_COLUMNS,
                        "_id=?",
                        new String[]{alias},
                        null,
                        null,
                        null
            );

            final int count = cursor.getCount();

            // debug text is built but not logged
            new StringBuilder("Message by alias ").append(alias).append(" count ").append(count);

            if (count > 0) {
                cursor.moveToFirst();
                if (cursor.isAfterLast() == false) {
                    final Message message = readMessage(cursor);

                    new StringBuilder("Message by alias ").append(alias).append(" message ").append(message);

                    return message;
                }
            }
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        // Null covers both "no such alias" and a failed query; saveMessage treats either one as
        // missing.
        return null;
    }

    /**
     * Get visible messages from the {@code display} column value.
     *
     * @return
     */
    public final List<Message> getVisibleMessages() {
        final List<Message> messages = new ArrayList<Message>();
        // Runs outside the try, so a query failure propagates; rows come back oldest created_m
        // first, so the list is in creation order.
        final Cursor c =
                SQLiteInstrumentation.query(
                        database,
                        "message",
                        MessageColumns.ALL_COLUMNS,
                        "display!=?",
                        new String[] { "-1" },
                        null,
                        null,
                        "created_m"
        );
        try {
            c.moveToFirst();
            while(c.isAfterLast() == false) {
                // If reading one row throws, the messages read before it are still returned and
                // the rest are dropped.
                messages.add(readMessage(c));
                c.moveToNext();
            }
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally {
            if(c != null) {
                c.close();
            }
        }
        return messages;
    }

    /**
     * Finds the conversation alias of the first message.
     */
    public final String getFirstConversationAlias() {
        Cursor cursor = null;
        try {
            // No filter or ORDER BY, so the first row is whatever SQLite returns first, hidden
            // messages included.
            cursor =
                    SQLiteInstrumentation.query(
                        database,
                        "message",
                        MessageColumns.ALL_COLUMNS,
                        null,
                        null,
                        null,
                        null,
                        null
            );

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                final Message message = readMessage(cursor);

                // The whole row is converted only to take its conversation alias; null is returned
                // for an empty table or on error.
                return message.getHostConversationAlias();
            }
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Get message from DB cursor.
     *
     * @param cursor {@link Cursor} instance
     * @return message instance
     */
    private static Message readMessage(final Cursor cursor) {
        // Columns are found by name, and getColumnIndex gives -1 for a column the cursor lacks, so
        // the cursor must contain every column read here; each caller in this file queries
        // MessageColumns.ALL_COLUMNS.
        final int conversationIdIndex = cursor.getColumnIndex("conv_id");
        final int messageCreatedIndex = cursor.getColumnIndex("created_m");
        final int messageBinUrlIndex = cursor.getColumnIndex("bin_url");
        final int messageDurationIndex = cursor.getColumnIndex("message_duration");
        final int messageReadIndex = cursor.getColumnIndex("read");
        final int messageTextIndex = cursor.getColumnIndex("message_text");
        final int messageUserIndex = cursor.getColumnIndex("m_user_id");
        final int messageTypeIndex = cursor.getColumnIndex("type");
        final int messageAliasIndex = cursor.getColumnIndex("_id");
        final int messageUploadedIndex = cursor.getColumnIndex("uploaded");
        final int messageMarketingIdIndex = cursor.getColumnIndex("marketing_id");
        final int messagePicHeightIndex = cursor.getColumnIndex("pic_h");
        final int messagePicWidthIndex = cursor.getColumnIndex("pic_w");
        final int messagePicThumbHeightIndex = cursor.getColumnIndex("pic_thumb_h");
        final int messagePicThumbWidthIndex = cursor.getColumnIndex("pic_thumb_w");
        final int messagePicUrlIndex = cursor.getColumnIndex("pic_url");
        final int messagePicThumbUrlIndex = cursor.getColumnIndex("pic_thumb_url");
        final int messageActionUrlIndex = cursor.getColumnIndex("message_a_url");
        final int messageActionLabelIndex = cursor.getColumnIndex("message_a_label");
        final String hostConversationAlias = cursor.getString(conversationIdIndex);

        final long createdMillis = cursor.getLong(messageCreatedIndex);

        final String binaryUrl = cursor.getString(messageBinUrlIndex);

        final int duration = cursor.getInt(messageDurationIndex);

        // Only the value 1 counts as read; any other value, such as 0, gives false.
        final boolean isRead = cursor.getInt(messageReadIndex) == 1;

        final String text = cursor.getString(messageTextIndex);

        final String messageUser = cursor.getString(messageUserIndex);

        final int type = cursor.getInt(messageTypeIndex);

        final String alias = cursor.getString(messageAliasIndex);

        // The uploaded flag, which markUploaded sets to 1, is passed to uploadState as a raw
        // integer.
        final int uploadedInt = cursor.getInt(messageUploadedIndex);

        final long marketingId = cursor.getLong(messageMarketingIdIndex);

        final int picHeight = cursor.getInt(messagePicHeightIndex);
        final int picWidth = cursor.getInt(messagePicWidthIndex);
        final int picThumbHeight = cursor.getInt(messagePicThumbHeightIndex);
        final int picThumbWidth = cursor.getInt(messagePicThumbWidthIndex);

        final String picUrl = cursor.getString(messagePicUrlIndex);
        final String picThumbUrl = cursor.getString(messagePicThumbUrlIndex);
        final String messageActionUrl = cursor.getString(messageActionUrlIndex);
        final String messageActionLabel = cursor.getString(messageActionLabelIndex);

        return new Message.Builder()
                .binaryUrl(binaryUrl)
                .createdMillis(createdMillis)
                .durationInSecs(duration)
                .read(isRead)
                .text(text)
                .messageUserAlias(messageUser)
                .messageType(type)
                .alias(alias)
                .hostConversationAlias(hostConversationAlias)
                .uploadState(uploadedInt)
                .marketingId(marketingId)
                .picHeight(picHeight)
                .picWidth(picWidth)
                .picThumbHeight(picThumbHeight)
                .picThumbWidth(picThumbWidth)
                .picUrl(picUrl)
                .picThumbUrl(picThumbUrl)
                .messageActionUrl(messageActionUrl)
                .messageActionLabel(messageActionLabel)
                .build();
    }

    /**
     * Check if a message exists in the DB.
     *
     * @param messageAlias {@link Message#getAlias()}
     * @return true if message exists in the DB
     */
    public final boolean messageExists(final String messageAlias) {
        Cursor cursor = null;
        try {
            // Projects only created_m because only the number of matching rows matters.
            cursor =
                    SQLiteInstrumentation.query(
                        database,
                        "message",
                        new String[] { "created_m" },
                        "_id=?",
                        new String[] { messageAlias },
                        null,
                        null,
                        null
            );
            // The finally block still closes the cursor after this return.
            return cursor.getCount() > 0;
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        // False is also returned after a reported exception, so a failed query looks the same as a
        // missing message.
        return false;
    }

    /**
     * Rewrites the creation time of the row with this alias, which moves it within the created_m
     * ordering used by getVisibleMessages; an unknown alias changes no rows and reports nothing.
     */
    public final void setCreatedMillis(final String messageAlias, final long createdAt) {
        try {
            final ContentValues map = new ContentValues();
            map.put("created_m", createdAt);
            SQLiteInstrumentation.update(
                    database,
                    "message", map,
                    "_id = ?",
                    new String[] { messageAlias }
            );
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
    }

    /**
     * Utility to mark all messages in DB as read.
     */
    public final void markAllRead() {
        try {
            final ContentValues map = new ContentValues();
            map.put("read", 1);
            // The always-true condition updates every row, hidden ones included, after which
            // getUnreadCount returns 0 and getUnreadMarketingIds an empty set.
            SQLiteInstrumentation.update(database, "message", map, "1=1", null);
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
    }

    /**
     * Get unread messages count.
     *
     * @return -1 if there was an exception
     */
    public final int getUnreadCount() {
        Cursor cursor = null;
        try {
            // Counts unread rows by fetching one column of each; hidden rows are counted, and rows
            // whose read value is NULL are not, since NULL never equals 0.
            cursor =
                    SQLiteInstrumentation.query(
                        database,
                        "message",
                        new String[]{"created_m"},
                        "read= 0",
                        null,
                        null,
                        null,
                        null
            );
            return cursor.getCount();
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Total number of messages in the DB.
     *
     * @return -1 if there was an exception
     */
    private int getTotalCount() {
        Cursor cursor = null;
        try {
            // Counts every row, hidden ones included, by fetching one column each.
            cursor =
                    SQLiteInstrumentation.query(
                        database,
                        "message",
                        new String[]{"created_m"},
                        null,
                        null,
                        null,
                        null,
                        null
            );
            int totalCount = cursor.getCount();
            return totalCount;
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Delete messages.
     */
    private void deleteAll() {
        try {
            // The always-true condition removes every row, and the value returned is the number of
            // rows removed.
            int rowsDeleted = SQLiteInstrumentation.delete(database, "message", "1=1", null);
            // debug text is built but not logged
            new StringBuilder("Deleted ").append(rowsDeleted).append(" messages");
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
    }

    /**
     * Mark binary uploaded.
     *
     * @param messageAlias alias of message to update
     */
    public final void markUploaded(final String messageAlias) {
        try {
            final ContentValues map = new ContentValues();
            // Sets the flag that readMessage later passes to uploadState; an alias that matches no
            // row changes nothing.
            map.put("uploaded", 1);

            SQLiteInstrumentation.update(database,
                    "message",
                    map,
                    "_id= ?",
                    new String[] { messageAlias }
            );
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
    }

    /**
     * Utility to hide a message.
     *
     * @param messageAlias
     */
    public final void hideMessage(final String messageAlias) {
        try {
            final ContentValues map = new ContentValues();
            // The row is kept, so getAliases still sees its alias and insertMessages and
            // saveMessage will not insert it again, but getVisibleMessages filters it out.
            map.put("display", -1);

            // The count is 0 when no row has this alias.
            int count =
                    SQLiteInstrumentation.update(
                        database, "message",
                        map,
                        "_id= ?",
                        new String[] { messageAlias }
            );

            // debug text is built but not logged
            new StringBuilder("Update count for making message invisible ").append(messageAlias).append(" is ")
                    .append(count);
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
    }

    /**
     * Changes only the text of the row whose _id is "welcome_support"; if that row does not exist
     * nothing is updated and nothing is inserted.
     */
    public final void setWelcomeText(final String messageText) {
        try {
            final ContentValues map = new ContentValues();
            map.put("message_text", messageText);
            SQLiteInstrumentation.update(
                    database,
                    "message",
                    map,
                    "_id=?",
                    new String[] { "welcome_support" }
            );
        }
        catch(final Exception ex) {
            ExceptionReporter.reportException(ex);
        }
    }
}
