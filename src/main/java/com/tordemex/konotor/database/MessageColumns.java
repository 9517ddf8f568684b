/*
 * Lists the message table's twenty columns in the same order as the CREATE TABLE statement in
 * DatabaseManager.
 */
package com.tordemex.konotor.database;

/**
 * Columns of the {@code message} table.
 */
public class MessageColumns {

    public static final String[] ALL_COLUMNS = {
            "_id", "conv_id", "created_m", "read", "m_user_id", "bin_url", "message_text",
            "message_duration", "type", "uploaded", "marketing_id", "pic_h", "pic_w", "pic_thumb_h",
            "pic_thumb_w", "pic_url", "pic_thumb_url", "message_a_url", "message_a_label", "display"
    };
}
