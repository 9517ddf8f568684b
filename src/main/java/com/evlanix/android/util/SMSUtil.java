/*
 * Reads inbox SMS bodies from senders whose address contains a given name, then scans them for a
 * one-time code. getSMS returns the bodies oldest first, and getOTP walks that list backwards so
 * the newest matching message wins.
 */
package com.evlanix.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SMSUtil {

    public static List<String> getSMS(Context context, String senderName) {
        String SORT_ORDER = "date ASC";          // "date DESC" will accomplish the reverse.
        Uri inboxURI = Uri.parse("content://sms/inbox");
        // List required columns
        String[] reqCols = new String[] { "address", "body", "date" };
        String where = "address like ?";
        // The percent signs make LIKE a substring match, so any address containing senderName
        // qualifies.
        String[] whereArgs = new String[] { "%" + senderName + "%" };
        // Get Content Resolver object, which will deal with Content Provider
        ContentResolver cr = context.getApplicationContext().getContentResolver();
        // Fetch Inbox SMS Message from Built-in Content Provider
        Cursor smsInboxCursor = cr.query(inboxURI, reqCols, where, whereArgs, SORT_ORDER);
        List<String> message = new ArrayList<String>();
        // A null cursor gives an empty list rather than an exception.
        if (smsInboxCursor == null) {
            return message;
        }
        int indexBody = smsInboxCursor.getColumnIndex("body");
        // Stop if the body column is missing or no matching message was found
        if (indexBody < 0 || !smsInboxCursor.moveToFirst()) {
            smsInboxCursor.close();
            return message;
        }
        do {
            String str = smsInboxCursor.getString(indexBody);
            message.add(str);
        } while (smsInboxCursor.moveToNext());
        smsInboxCursor.close();
        return message;
    }

    public static String getOTP(Context context, String order) {
        String oTP = "";
        String smsSender = AppConfig.getInstance().get("sms_sender_name", "VOONIK");
        List<String> messageList = getSMS(context,smsSender);
        // The list is sorted by date ascending, so walking from the end checks the newest messages
        // first.
        for(int index = messageList.size() - 1; index >= 0; index--) {
            String message = messageList.get(index);
            // Only messages containing both the order text and OTP are scanned, split on single
            // spaces.
            if (message.contains(order) && message.contains("OTP")) {
                String[] messageArr = message.split(" ");
                for (String word : messageArr) {
                    // A word counts only if it is all digits with an optional trailing period and
                    // is exactly five digits once the period is stripped; for example 12345.
                    // yields 12345, while 123456 and 1234 are rejected.
                    if ((word.matches("[0-9]+") || word.matches("[0-9]+(\\.)")) && word.length() > 4) {
                        if(word.matches("[0-9]+(\\.)")) {
                            word = word.substring(0, word.length() - 1);
                        }
                        if (word.length() == 5) {
                            oTP = word;
                            break;
                        }
                    }
                }
                // The search stops at the first message that yields a code; if none does, the
                // method returns an empty string.
                if(oTP.length() > 0) break;
            }
        }
        return oTP;
    }
}
